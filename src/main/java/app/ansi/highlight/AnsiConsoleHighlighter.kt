/*
 * Turns ANSI SGR escape sequences in an editor's text into styled ranges over plain text, and
 * holds the shared lookup tables used to style them. highlight runs on the dispatch thread, clears
 * old markup and hands the editor to a HighlightTask run through ProgressManager. parseAnsi reuses
 * one ParseCursor: parseSequence and readSgrCode move its offset and set its code, and parseAnsi
 * turns each code change into a range. Range offsets refer to the returned plain text, not the
 * original. Each construction runs CodecHelper.initialize, which refills the companion caches
 * shared by all instances.
 */
package app.ansi.highlight

import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project

/**
 * Project may be null here, but highlight dereferences it, so highlighting needs a non-null
 * project.
 */
class AnsiConsoleHighlighter(private val project: Project?) {
    private val highlightManager = HighlightManager()
    private val application: Application? = ApplicationManager.getApplication()

    init {
        // Runs on every construction and rebuilds the shared attributesCache entries.
        CodecHelper.initialize()
    }

    fun clearHighlights(editor: Editor) {
        highlightManager.clear(editor)
        // removeAllHighlighters drops every highlighter on the editor's markup model, not only
        // ones added here.
        editor.markupModel.removeAllHighlighters()
    }

    fun highlight(editor: Editor) {
        application!!.assertIsDispatchThread()
        // Returns without clearing anything when the document is empty or the mode from
        // SessionSettings.flag(false) differs from mode(24).
        if (editor.document.textLength == 0 || EditorSettings.mode(SessionSettings.flag(false)) != EditorSettings.mode(24)) {
            return
        }
        clearHighlights(editor)
        ProgressManager.getInstance().run(HighlightTask(editor, highlightManager, project!!))
    }

    // Strips the escape sequences from the text and returns the styled ranges together with the plain text,
    // or null when the text holds no escape sequence.
    fun parseAnsi(text: String): Pair<List<ParseCursor>, String>? {
        val startIndex = text.indexOf(ESC_CSI)
        if (startIndex == -1) return null
        val cursor = ParseCursor()
        cursor.index = startIndex
        var activeCode = -1
        var activeStart = 0
        val segments = StringBuilder()
        val ranges = mutableListOf<ParseCursor>()
        while (cursor.index >= 0) {
            parseSequence(text, cursor)
            if (cursor.code == -1) {
                // A malformed sequence leaves activeStart unchanged, so its characters stay in the
                // plain text while the search resumes after it.
                cursor.index = if (cursor.offset < text.length) text.indexOf(ESC_CSI, cursor.offset) else -1
            } else {
                // Codes 0 and -1 mean unstyled, so only positive codes produce a range.
                if (activeCode > 0) {
                    // Built from segments.length before the append below, so start and end are
                    // plain-text offsets; appending first would shift both.
                    ranges.add(ParseCursor(segments.length, segments.length + cursor.index - activeStart, activeCode))
                }
                segments.append(text, activeStart, cursor.index)
                activeStart = cursor.offset
                // A sequence that ends the text leaves nothing to style, so the loop stops.
                if (activeStart == text.length) break
                // Example: for "aESC[1mbESC[0mc", if the first sequence yields a positive code and
                // the second RESET_CODE, the result is "abc" with one range from 1 to 2.
                activeCode = if (cursor.code == RESET_CODE) -1 else cursor.code
                cursor.index = text.indexOf(ESC_CSI, activeStart)
            }
            if (cursor.index == -1) {
                // With no later sequence, the open style is closed at the end of the text and the
                // remaining text is copied.
                if (activeCode > 0) ranges.add(ParseCursor(segments.length, segments.length + text.length - activeStart, activeCode))
                if (activeStart < text.length) segments.append(text, activeStart, text.length)
            }
        }
        return ranges to segments.toString()
    }

    // Reads consecutive escape sequences starting at the cursor index; a malformed one sets the code to -1.
    private fun parseSequence(text: String, cursor: ParseCursor) {
        cursor.offset = cursor.index
        cursor.code = RESET_CODE
        // Back-to-back sequences such as "ESC[1mESC[4m" merge into one code.
        while (cursor.offset < text.length && text.startsWith(ESC_CSI, cursor.offset)) {
            cursor.offset += ESC_CSI.length
            do {
                val sgrCode = readSgrCode(text, cursor) ?: run {
                    cursor.code = -1
                    return
                }
                cursor.code = sgrCode.combine(cursor.code)
            } while (text[cursor.offset - 1] == PARAM_SEPARATOR)
        }
    }

    // Reads one numeric parameter and advances the cursor past its terminator; returns null for any other character.
    private fun readSgrCode(text: String, cursor: ParseCursor): SgrCode? {
        var value = 0
        var foundDigit = false
        while (cursor.offset < text.length) {
            val char = text[cursor.offset++]
            when (char) {
                in '0'..'9' -> {
                    foundDigit = true
                    val digit = char - '0'
                    // Accumulation stops once value reaches sgrCodes.size, so long numbers cannot
                    // overflow: "1234" stops at 123, which is out of range and gives the default
                    // code.
                    if (value < sgrCodes.size) value = value * 10 + digit
                }
                PARAM_SEPARATOR, SGR_TERMINATOR -> {
                    // An empty parameter, as in "ESC[m", also gives the default code.
                    return if (!foundDigit) SgrCode.defaultCode()
                    else if (value < sgrCodes.size && value >= 0) sgrCodes[value]
                    else SgrCode.defaultCode()
                }
                else -> return null
            }
        }
        // Text that ends before a terminator counts as malformed.
        return null
    }

    companion object {
        const val ESC_CSI = "\u001B["
        const val SGR_TERMINATOR = 'm'
        const val PARAM_SEPARATOR = ';'
        const val RESET_CODE = 0
        const val BOLD_CODE = 1
        const val ITALIC_CODE = 3
        const val UNDERLINE_CODE = 4
        const val BLINK_CODE = 5
        const val MAX_PARAM_VALUE = 200

        val ENCODING_ALPHABET = charArrayOf('E','t','A','z','P','g','G','Y','m','S','J','d','w','0','B','j','x','F','1','u','Z','o','s','H','K','f','2','N','b','X','3','n','i','4','a','Q','h','I','5','k','V','6','7','C','p','c','T','D','8','y','L','W','q','O','l','9','U','r','v','R','e','M')
        /**
         * ENCODING_ALPHABET is declared above, so it is already set when findMinChar reads it
         * during companion initialization.
         */
        val MIN_CHAR = CodecHelper.findMinChar()
        val attributesCache = arrayOfNulls<TextAttributes>(4232)
        /**
         * Every slot starts as the default code; reset and the three styles are set before the
         * array goes to ColorTable.register.
         */
        val sgrCodes = arrayOfNulls<SgrCode>(108).apply {
            fill(SgrCode.defaultCode())
            this[RESET_CODE] = SgrCode(0, RESET_CODE)
            this[BOLD_CODE] = SgrCode(0x1FFE, 1)
            this[ITALIC_CODE] = SgrCode(0x1FFD, 2)
            this[UNDERLINE_CODE] = SgrCode(0x1FFB, 4)
            ColorTable.register(this)
        }
        /**
         * Shared by every instance; CodecHelper reads and writes it through cachedKey and
         * setCachedKey.
         */
        var cachedKey: String? = null

        const val MAGIC_KEY = 83560
        const val ENCODE_OFFSET = -6
    }
}
