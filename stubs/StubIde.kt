/*
 * A plain stand-in of IntelliJ IDEA, the host that can't be had here, for the tests and the
 * example only: an application on the AWT dispatch thread, a ProgressManager that runs tasks at
 * once, and an editor over real text whose markup model records its range highlighters.
 */
package app.ansi.highlight

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataKeys
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.markup.MarkupModel
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.progress.PerformInBackgroundOption
import com.intellij.openapi.progress.ProgressFunComponentProvider
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import org.picocontainer.defaults.DefaultPicoContainer
import java.awt.EventQueue
import java.lang.reflect.Proxy

// An instance of an IDE interface whose calls go to answer, by member name.
inline fun <reified T> standIn(crossinline answer: (String, Array<Any?>) -> Any?): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
        answer(method.name, args ?: emptyArray())
    } as T

// What the plug-in never calls fails loudly rather than answering something made up.
fun unsupported(member: String): Nothing = throw UnsupportedOperationException(member)

class StubProgressManager : ProgressManager() {
    private val indicator = standIn<ProgressIndicator> { member, _ -> unsupported(member) }

    // Runs the task at once on the calling thread and then calls onSuccess there too, whereas the
    // IDE runs a Backgroundable task's run on a pooled thread and calls onSuccess later on the
    // dispatch thread.
    override fun run(task: Task) {
        task.run(indicator)
        task.onSuccess()
    }

    override fun hasProgressIndicator() = unsupported("hasProgressIndicator")
    override fun hasModalProgressIndicator() = unsupported("hasModalProgressIndicator")
    override fun runProcess(process: Runnable, indicator: ProgressIndicator?) = unsupported("runProcess")
    override fun getProgressIndicator() = unsupported("getProgressIndicator")
    override fun checkCanceled() = unsupported("checkCanceled")
    override fun registerFunComponentProvider(provider: ProgressFunComponentProvider?) = unsupported("registerFunComponentProvider")
    override fun removeFunComponentProvider(provider: ProgressFunComponentProvider?) = unsupported("removeFunComponentProvider")
    override fun getProvidedFunComponent(project: Project?, id: String?) = unsupported("getProvidedFunComponent")
    override fun setCancelButtonText(text: String?) = unsupported("setCancelButtonText")
    override fun runProcessWithProgressSynchronously(process: Runnable?, title: String?, canBeCanceled: Boolean, project: Project?) =
        unsupported("runProcessWithProgressSynchronously")
    override fun runProcessWithProgressAsynchronously(project: Project, title: String, process: Runnable, onSuccess: Runnable?, onCancel: Runnable?) =
        unsupported("runProcessWithProgressAsynchronously")
    override fun runProcessWithProgressAsynchronously(
        project: Project, title: String, process: Runnable, onSuccess: Runnable?, onCancel: Runnable?, option: PerformInBackgroundOption
    ) = unsupported("runProcessWithProgressAsynchronously")
}

object StubIde {
    // ServiceManager looks services up by class name.
    private val services = DefaultPicoContainer().apply {
        registerComponentInstance(ProgressManager::class.java.name, StubProgressManager())
    }
    /**
     * runReadAction and runWriteAction here just call their argument, with no lock and on any
     * thread, whereas the IDE takes the read or write lock and allows write actions only on the
     * dispatch thread.
     */
    private val application = standIn<Application> { member, args ->
        when (member) {
            "assertIsDispatchThread" -> check(EventQueue.isDispatchThread()) { "not on the event-dispatch thread" }
            "invokeLater" -> EventQueue.invokeLater(args[0] as Runnable)
            "runReadAction", "runWriteAction" -> args[0].let { if (it is Computable<*>) it.compute() else (it as Runnable).run() }
            "getPicoContainer" -> services
            else -> unsupported(member)
        }
    }
    private val project = standIn<Project> { member, _ -> unsupported(member) }

    fun install() {
        ApplicationManager::class.java.getDeclaredField("ourApplication").apply { isAccessible = true }.set(null, application)
    }

    // The event the IDE hands an action performed in this editor.
    fun event(editor: Editor): AnActionEvent {
        val context = DataContext { key ->
            when (key) {
                DataKeys.EDITOR.name -> editor
                DataKeys.PROJECT.name -> project
                else -> null
            }
        }
        return AnActionEvent(null, context, "EditorPopup", Presentation(), null, 0)
    }
}

class StubEditor(var text: String) {
    val highlighters = mutableListOf<RangeHighlighter>()

    private val document = standIn<Document> { member, args ->
        when (member) {
            "getText" -> text
            "getTextLength" -> text.length
            "setText" -> text = args[0].toString()
            else -> unsupported(member)
        }
    }
    /**
     * Highlighters added here keep the offsets they were created with, whereas an IDE range
     * highlighter moves its offsets as the document is edited.
     */
    private val markupModel = standIn<MarkupModel> { member, args ->
        when (member) {
            "addRangeHighlighter" -> highlighter(args).also { highlighters.add(it) }
            "removeHighlighter" -> highlighters.removeIf { it === args[0] }
            "removeAllHighlighters" -> highlighters.clear()
            else -> unsupported(member)
        }
    }
    val editor = standIn<Editor> { member, _ ->
        when (member) {
            "getDocument" -> document
            "getMarkupModel" -> markupModel
            else -> unsupported(member)
        }
    }

    // A highlighter over the arguments of addRangeHighlighter: start, end, layer, attributes, area.
    private fun highlighter(added: Array<Any?>) = standIn<RangeHighlighter> { member, _ ->
        when (member) {
            "getStartOffset" -> added[0]
            "getEndOffset" -> added[1]
            "getLayer" -> added[2]
            "getTextAttributes" -> added[3]
            "getTargetArea" -> added[4]
            else -> unsupported(member)
        }
    }
}
