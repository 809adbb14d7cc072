/*
 * The plug-in's start: the editor popup menu action, named in META-INF/plugin.xml, that
 * highlights the ANSI escape sequences of the editor it is performed in.
 */
package app.ansi.highlight

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataKeys

class HighlightAction : AnAction() {
    override fun actionPerformed(event: AnActionEvent) {
        val editor = event.getData(DataKeys.EDITOR) ?: return
        AnsiConsoleHighlighter(event.getData(DataKeys.PROJECT)).highlight(editor)
    }
}
