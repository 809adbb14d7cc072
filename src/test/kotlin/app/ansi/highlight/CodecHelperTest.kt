/*
 * encodeString and scrambleWithSeed, checked from the input side only.
 */
package app.ansi.highlight

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class CodecHelperTest {
    private val alphabet = String(CodecHelper.encodingAlphabet())

    @Test
    fun encodesEachCharacterAsAnAlphabetPair() {
        val encoded = CodecHelper.encodeString("A\u012C")!!
        // 300 expands to the prefix, its base-62 digits 52 and 4, and the suffix.
        val expanded = listOf('A', Resources.prefix()[0], alphabet[52], alphabet[4], Resources.suffix()[0])
        assertEquals(2 * expanded.size, encoded.length)
        expanded.forEachIndexed { i, char ->
            val code = char.code - 6
            // The high index carries a random multiple of 5; the low one is fixed.
            assertEquals(code / 62, alphabet.indexOf(encoded[2 * i]) % 5)
            assertEquals(alphabet[code % 62], encoded[2 * i + 1])
        }
    }

    @Test
    fun scramblesBySeedDigits() {
        assertNull(CodecHelper.scrambleWithSeed("A", -1))
        assertNull(CodecHelper.scrambleWithSeed(" ", 12))
        // "AB" encodes to high, 59, high, 60; seed 12 shifts them by 4, 4, 1 and 0.
        val scrambled = CodecHelper.scrambleWithSeed("AB", 12)!!
        assertEquals(4, alphabet.indexOf(scrambled[0]) % 5)
        assertEquals(alphabet[(59 + 4) % 62], scrambled[1])
        assertEquals(1, alphabet.indexOf(scrambled[2]) % 5)
        assertEquals(alphabet[60], scrambled[3])
    }
}
