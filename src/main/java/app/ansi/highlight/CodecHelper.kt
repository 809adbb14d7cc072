/*
 * Encodes strings into characters of the companion's 62-character alphabet and builds the shared
 * TextAttributes cache. encodeString turns each character into two alphabet characters through
 * encodeIndex, first expanding large character codes with encodeNumber; decodeToIndices and
 * scrambleWithSeed transform that output further. initialize fills attributesCache by toggling
 * modifier slots in one shared array and passing it down, so the order of those steps decides
 * which style mix lands at which cache index.
 */
package app.ansi.highlight

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.markup.TextAttributes
import java.util.Random
import kotlin.math.abs

object CodecHelper {
    fun encodingAlphabet(): CharArray = AnsiConsoleHighlighter.ENCODING_ALPHABET

    fun findMinChar(): Char {
        var minChar = Char.MAX_VALUE
        encodingAlphabet().forEach { char ->
            if (char < minChar) minChar = char
        }
        return minChar
    }

    fun decodeToIndices(text: String): IntArray? {
        // Yields each encoded character's distance from the smallest alphabet character; blank
        // input gives null.
        val encoded = encodeString(text) ?: return null
        val indices = mutableListOf<Int>()
        for (i in encoded.indices) {
            indices.add(encoded[i] - minChar())
        }
        return indices.toIntArray()
    }

    // Each character becomes two alphabet characters; characters from code 297 upwards are first expanded by encodeNumber.
    fun encodeString(text: String?): String? {
        if (text.isNullOrBlank()) return null
        val result = StringBuilder()
        val buffer = IntArray(2)
        val random = Random()
        for (char in text) {
            encodeNumber(char.code)?.forEach { encodedChar ->
                encodeIndex(encodedChar.code, buffer, random)
                // High index first, then low.
                for (i in 1 downTo 0) {
                    result.append(encodingAlphabet()[buffer[i]])
                }
            } ?: run {
                encodeIndex(char.code, buffer, random)
                for (i in 1 downTo 0) {
                    result.append(encodingAlphabet()[buffer[i]])
                }
            }
        }
        return result.toString()
    }

    // Splits the value into two alphabet indices; the high index gets a random multiple of 5 added.
    fun encodeIndex(value: Int, output: IntArray, random: Random) {
        val code = value + AnsiConsoleHighlighter.ENCODE_OFFSET
        // 62 / 5 gives 12, so the random term is one of 0, 5, up to 55.
        val randomSteps = encodingAlphabet().size / 5
        output[0] = code % encodingAlphabet().size
        // Example: 'A' (65) gives code 59, low index 59 and high index 0 plus the random term; for
        // values 6 to 296 the code stays below 291, so the high index is at most 4 + 55 = 59.
        output[1] = code / encodingAlphabet().size
        output[1] += random.nextInt(randomSteps) * 5
    }

    fun encodeNumber(value: Int): String? {
        // Smaller codes return null and are encoded directly by encodeString.
        if (value < 297) return null
        var current = value
        val builder = StringBuilder()
        while (current > 0) {
            // Base-62 digits, least significant first: 300 gives indices 52 then 4.
            builder.append(encodingAlphabet()[current % encodingAlphabet().size])
            current /= encodingAlphabet().size
        }
        return Resources.prefix() + builder.toString() + Resources.suffix()
    }

    fun scrambleWithSeed(text: String, seed: Long): String? {
        if (seed < 0) return null
        val encoded = encodeString(text) ?: return null
        val result = StringBuilder()
        // salt supplies one decimal digit per character as the offset.
        var salt = abs(seed * seed)
        for (i in encoded.indices) {
            val offset = (salt % 10).toInt()
            var index = ColorTable.indexTable()[encoded[i].code] + offset
            if (index >= encodingAlphabet().size) index -= encodingAlphabet().size
            result.append(encodingAlphabet()[index])
            // Example: seed 12 gives salt 144 and offsets 4, 4, 1, 0, then salt resets and the
            // pattern repeats; seed 0 keeps every offset at 0.
            salt = if (salt == 0L) abs(seed * seed) else salt / 10
        }
        return result.toString()
    }

    fun buildAttributes(base: Array<AttributeModifier?>, cacheIndex: Int) {
        // The entry at cacheIndex lacks underline; the one at cacheIndex or 4 has it.
        base[AnsiConsoleHighlighter.UNDERLINE_CODE] = null
        fillAttributes(base, cacheIndex)
        base[AnsiConsoleHighlighter.UNDERLINE_CODE] = UnderlineModifier()
        fillAttributes(base, cacheIndex or 4)
    }

    private fun fillAttributes(base: Array<AttributeModifier?>, cacheIndex: Int) {
        // A fresh TextAttributes per slot, so earlier fills never carry over; modifiers apply in
        // array order.
        attributesCache()[cacheIndex] = TextAttributes()
        for (modifier in base) {
            if (modifier != null) {
                modifier.applyTo(attributesCache()[cacheIndex]!!)
            }
        }
    }

    fun initialize() {
        ColorTable.prepare()
        val base = arrayOfNulls<AttributeModifier>(5)
        base[AnsiConsoleHighlighter.RESET_CODE] = null
        buildMixedAttributes(base, AnsiConsoleHighlighter.RESET_CODE)
        // Slot RESET_CODE holds bold and maps to cache bit 1; slot 1 holds italic and maps to bit
        // 2.
        base[AnsiConsoleHighlighter.RESET_CODE] = BoldModifier()
        buildMixedAttributes(base, 1 shl AnsiConsoleHighlighter.RESET_CODE)
    }

    fun runOnUiThread(callback: UiCallback) {
        try {
            // Any Throwable from getting the application or scheduling is swallowed, and the
            // callback is then never run.
            ApplicationManager.getApplication().invokeLater(UiRunnable(callback))
        } catch (ignored: Throwable) {
        }
    }

    private fun buildMixedAttributes(base: Array<AttributeModifier?>, cacheIndex: Int) {
        // Cleared first because the previous call left ItalicModifier in slot 1.
        base[1] = null
        ColorTable.buildBase(base, cacheIndex)
        base[1] = ItalicModifier()
        ColorTable.buildBase(base, cacheIndex or 2)
    }

    fun minChar(): Char = AnsiConsoleHighlighter.MIN_CHAR
    fun cachedKey(): String? = AnsiConsoleHighlighter.cachedKey
    /**
     * Writes the companion field shared by all AnsiConsoleHighlighter instances.
     */
    fun setCachedKey(value: String?) {
        AnsiConsoleHighlighter.cachedKey = value
    }

    fun attributesCache(): Array<TextAttributes?> = AnsiConsoleHighlighter.attributesCache
    fun sgrCodes(): Array<SgrCode?> = AnsiConsoleHighlighter.sgrCodes
}
