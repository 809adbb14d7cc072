/*
 * The 16 standard ANSI colours: the SGR codes that select them, the modifiers that apply them,
 * and the table that gives each ENCODING_ALPHABET character's position in it.
 */
package app.ansi.highlight

import java.awt.Color

object ColorTable {
    // Black, red, green, yellow, blue, magenta, cyan and white, then their bright forms.
    private val palette = intArrayOf(
        0x000000, 0xCD0000, 0x00CD00, 0xCDCD00, 0x0000EE, 0xCD00CD, 0x00CDCD, 0xE5E5E5,
        0x7F7F7F, 0xFF0000, 0x00FF00, 0xFFFF00, 0x5C5CFF, 0xFF00FF, 0x00FFFF, 0xFFFFFF
    )
    // Colour number 0 means no colour, so its slot stays null.
    private val foreground = arrayOfNulls<AttributeModifier>(palette.size + 1)
    private val background = arrayOfNulls<AttributeModifier>(palette.size + 1)

    // Built on first use rather than in prepare, so it serves before any highlighter exists.
    private val indexTable by lazy {
        val alphabet = CodecHelper.encodingAlphabet()
        IntArray(alphabet.maxOf { it.code } + 1).also { table ->
            alphabet.forEachIndexed { position, char -> table[char.code] = position }
        }
    }

    fun register(codes: Array<SgrCode?>) {
        // Colour numbers 1-8 are SGR 30-37 and 40-47, 9-16 the bright 90-97 and 100-107.
        for (i in 0..7) {
            codes[30 + i] = SgrCode(0x1F07, (i + 1) shl 3)
            codes[90 + i] = SgrCode(0x1F07, (i + 9) shl 3)
            codes[40 + i] = SgrCode(0x00FF, (i + 1) shl 8)
            codes[100 + i] = SgrCode(0x00FF, (i + 9) shl 8)
        }
    }

    fun prepare() {
        for (i in palette.indices) {
            foreground[i + 1] = ColorModifier(Color(palette[i]), false)
            background[i + 1] = ColorModifier(Color(palette[i]), true)
        }
    }

    fun buildBase(base: Array<AttributeModifier?>, cacheIndex: Int) {
        for (fg in foreground.indices) {
            for (bg in background.indices) {
                base[2] = foreground[fg]
                base[3] = background[bg]
                CodecHelper.buildAttributes(base, cacheIndex or (fg shl 3) or (bg shl 8))
            }
        }
    }

    fun indexTable(): IntArray = indexTable
}
