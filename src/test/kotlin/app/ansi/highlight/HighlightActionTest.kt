/*
 * The highlight job as the IDE starts it: the action, performed on the dispatch thread of the
 * IDE stand-in, ends with plain text and one highlighter per styled run.
 */
package app.ansi.highlight

import com.intellij.openapi.editor.markup.EffectType
import org.junit.Assert.assertEquals
import org.junit.Test
import java.awt.Color
import java.awt.EventQueue
import java.awt.Font

class HighlightActionTest {
    private fun perform(text: String): StubEditor {
        StubIde.install()
        val stub = StubEditor(text)
        EventQueue.invokeAndWait { HighlightAction().actionPerformed(StubIde.event(stub.editor)) }
        // Waits for the UI work that the action queued.
        EventQueue.invokeAndWait {}
        return stub
    }

    @Test
    fun highlightsStyledRunsOverPlainText() {
        val stub = perform("\u001B[1;31mred\u001B[0m \u001B[4;42mgreen\u001B[0m")
        assertEquals("red green", stub.text)
        val (red, green) = stub.highlighters
        assertEquals(listOf(0, 3, 4, 9), listOf(red.startOffset, red.endOffset, green.startOffset, green.endOffset))
        assertEquals(Font.BOLD, red.textAttributes!!.fontType)
        assertEquals(Color(0xCD0000), red.textAttributes!!.foregroundColor)
        assertEquals(Font.PLAIN, green.textAttributes!!.fontType)
        assertEquals(Color(0x00CD00), green.textAttributes!!.backgroundColor)
        assertEquals(EffectType.LINE_UNDERSCORE, green.textAttributes!!.effectType)
    }

    @Test
    fun leavesTextWithoutStylesAsItIs() {
        for (text in listOf("", "plain")) {
            val stub = perform(text)
            assertEquals(text, stub.text)
            assertEquals(0, stub.highlighters.size)
        }
    }
}
