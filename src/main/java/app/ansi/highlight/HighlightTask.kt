/*
 * The background part of AnsiConsoleHighlighter.highlight: parses the editor's text off the UI
 * thread, then on it replaces the text with the plain text and adds one highlighter per range.
 */
package app.ansi.highlight

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable

class HighlightTask(
    private val editor: Editor,
    private val highlightManager: HighlightManager,
    project: Project
) : Task.Backgroundable(project, "Highlighting ANSI escape sequences") {
    override fun run(indicator: ProgressIndicator) {
        val text = ApplicationManager.getApplication().runReadAction(Computable { editor.document.text })
        // Text without an escape sequence gives null and is left as it is.
        val (ranges, plainText) = AnsiConsoleHighlighter(project).parseAnsi(text) ?: return
        CodecHelper.runOnUiThread(UiCallback {
            editor.document.setText(plainText)
            for (range in ranges) {
                highlightManager.addHighlight(editor, range.index, range.offset, CodecHelper.attributesCache()[range.code]!!)
            }
        })
    }
}
