/*
 * The session flag and editor mode that AnsiConsoleHighlighter.highlight checks before it starts.
 */
package app.ansi.highlight

object SessionSettings {
    // The flag's bit: 1 when set, 0 when not.
    fun flag(set: Boolean) = if (set) 1 else 0
}

object EditorSettings {
    // The editor mode, held in the low three bits of the settings value.
    fun mode(value: Int) = value and 7
}
