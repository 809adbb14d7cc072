/*
 * Example of the IDE's part, on the stand-in: reads META-INF/plugin.xml, creates the action it
 * names, performs it in an editor holding the file given as argument, and prints the result.
 */
package app.ansi.highlight

import com.intellij.openapi.actionSystem.AnAction
import org.w3c.dom.Element
import java.awt.EventQueue
import java.io.File
import javax.xml.parsers.DocumentBuilderFactory

fun main(args: Array<String>) {
    StubIde.install()
    val descriptor = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(StubIde::class.java.getResourceAsStream("/META-INF/plugin.xml"))
    val actionClass = (descriptor.getElementsByTagName("action").item(0) as Element).getAttribute("class")
    val action = Class.forName(actionClass).getDeclaredConstructor().newInstance() as AnAction
    val stub = StubEditor(File(args[0]).readText())
    EventQueue.invokeAndWait { action.actionPerformed(StubIde.event(stub.editor)) }
    // The action queues its UI work behind itself; this waits until that has run.
    EventQueue.invokeAndWait {}
    println(stub.text)
    for (highlighter in stub.highlighters) {
        val start = highlighter.startOffset
        val end = highlighter.endOffset
        val attributes = highlighter.textAttributes!!
        println(
            "$start-$end \"${stub.text.substring(start, end)}\" font ${attributes.fontType}" +
                " foreground ${attributes.foregroundColor} background ${attributes.backgroundColor} effect ${attributes.effectColor?.let { attributes.effectType }}"
        )
    }
}
