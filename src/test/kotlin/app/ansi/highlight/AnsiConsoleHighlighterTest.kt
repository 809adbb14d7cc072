/*
 * parseAnsi's ranges and plain text, and the attributesCache entry that a mixed style code selects.
 */
package app.ansi.highlight

import com.intellij.openapi.editor.markup.EffectType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.awt.Color
import java.awt.Font

class AnsiConsoleHighlighterTest {
    private val highlighter = AnsiConsoleHighlighter(null)

    // Each range as start, end and code, followed by the plain text.
    private fun parse(text: String): Pair<List<List<Int>>, String>? =
        highlighter.parseAnsi(text)?.let { (ranges, plain) -> ranges.map { listOf(it.index, it.offset, it.code) } to plain }

    @Test
    fun parsesStyledRunsIntoPlainTextRanges() {
        assertEquals(listOf(listOf(1, 2, 1)) to "abc", parse("a\u001B[1mb\u001B[0mc"))
        // Bold, then underline and red in back-to-back sequences, merge into one code.
        assertEquals(listOf(listOf(0, 2, 1 or 4 or (2 shl 3))) to "xy", parse("\u001B[1m\u001B[4;31mxy\u001B[0m"))
        // A style left open runs to the end; a bright background replaces the earlier one.
        assertEquals(listOf(listOf(1, 3, 10 shl 8)) to "abc", parse("a\u001B[42;101mbc"))
        // 1234 is out of range and leaves the bold code as it is.
        assertEquals(listOf(listOf(0, 1, 1)) to "x", parse("\u001B[1;1234mx"))
    }

    @Test
    fun keepsMalformedSequencesAsText() {
        assertEquals(emptyList<List<Int>>() to "a\u001B[1xb", parse("a\u001B[1xb"))
        assertEquals(emptyList<List<Int>>() to "a\u001B[3", parse("a\u001B[3"))
        assertNull(parse("plain text"))
    }

    @Test
    fun cachesTheAttributesOfEveryPartOfACode() {
        val attributes = CodecHelper.attributesCache()[1 or 4 or (2 shl 3) or (13 shl 8)]!!
        assertEquals(Font.BOLD, attributes.fontType)
        assertEquals(Color(0xCD0000), attributes.foregroundColor)
        assertEquals(Color(0x5C5CFF), attributes.backgroundColor)
        assertEquals(EffectType.LINE_UNDERSCORE, attributes.effectType)
        assertEquals(Color(0xCD0000), attributes.effectColor)
        val italic = CodecHelper.attributesCache()[2]!!
        assertEquals(listOf(Font.ITALIC, null, null, null), listOf(italic.fontType, italic.foregroundColor, italic.backgroundColor, italic.effectColor))
    }
}
