/*
 * The position that parseAnsi moves through the text. While parsing, index is where a sequence
 * starts, offset is just past it and code is the style it gives; in a returned range, index..offset
 * are offsets into the plain text and code is the style over them.
 */
package app.ansi.highlight

class ParseCursor() {
    var index = 0
    var offset = 0
    var code = 0

    constructor(start: Int, end: Int, code: Int) : this() {
        index = start
        offset = end
        this.code = code
    }
}
