/*
 * One SGR parameter as a change to a style code: the bits outside mask are cleared, then value is
 * set. A style code has 13 bits and is its own attributesCache index: bit 0 bold, bit 1 italic,
 * bit 2 underline, bits 3-7 the foreground and bits 8-12 the background colour number.
 */
package app.ansi.highlight

class SgrCode(private val mask: Int, private val value: Int) {
    fun combine(code: Int) = (code and mask) or value

    companion object {
        // Parameters with no meaning here leave the code as it is.
        fun defaultCode() = SgrCode(0x1FFF, 0)
    }
}
