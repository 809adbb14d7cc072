/*
 * Adds styled ranges to an editor's markup model and remembers them, so that clear removes only
 * what was added here.
 */
package app.ansi.highlight

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.markup.HighlighterLayer
import com.intellij.openapi.editor.markup.HighlighterTargetArea
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.editor.markup.TextAttributes
import java.util.IdentityHashMap

class HighlightManager {
    // Editors are told apart by identity, as the IDE's own editors are.
    private val added = IdentityHashMap<Editor, MutableList<RangeHighlighter>>()

    fun addHighlight(editor: Editor, start: Int, end: Int, attributes: TextAttributes) {
        // Above the syntax layer, so the file type's own colours don't hide the ANSI style.
        val highlighter = editor.markupModel.addRangeHighlighter(
            start, end, HighlighterLayer.ADDITIONAL_SYNTAX, attributes, HighlighterTargetArea.EXACT_RANGE
        )
        added.getOrPut(editor) { mutableListOf() }.add(highlighter)
    }

    fun clear(editor: Editor) {
        added.remove(editor)?.forEach { editor.markupModel.removeHighlighter(it) }
    }
}
