/*
 * The markers that CodecHelper.encodeNumber puts round an expanded character. Neither is in
 * ENCODING_ALPHABET, and each has a code from 6 to 296, as encodeIndex requires.
 */
package app.ansi.highlight

object Resources {
    fun prefix() = "<"
    fun suffix() = ">"
}
