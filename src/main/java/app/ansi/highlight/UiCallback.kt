/*
 * Work that must run on the UI thread. CodecHelper.runOnUiThread schedules it there as a UiRunnable.
 */
package app.ansi.highlight

import com.intellij.openapi.application.ApplicationManager

fun interface UiCallback {
    fun execute()
}

class UiRunnable(private val callback: UiCallback) : Runnable {
    // The callbacks change the document, which the IDE allows only inside a write action.
    override fun run() {
        ApplicationManager.getApplication().runWriteAction(Runnable { callback.execute() })
    }
}
