/*
 * Unit checks of the helpers behind Subscriptions: generateNameIfBlank with a scripted Random,
 * SubscribeLinkParser results and errors, QrDecoder and QrFrameReader over bitmaps and raw
 * luminance planes, and RuleProviderMatcher with RuleSetSummary. Native graphics mode makes Bitmap
 * pixels real, so encoded codes can be drawn and read back.
 */
package app.subscribe

import android.graphics.Bitmap
import android.net.Uri
import api.RuleProviderInfo
import app.qrcode.QrDecoder
import app.qrcode.QrFrameReader
import app.qrcode.toBitmap
import app.subscribe.SubscribeLinkParser.ParseError
import app.subscribe.SubscribeLinkParser.SubscribeLink
import com.google.zxing.RGBLuminanceSource
import java.nio.ByteBuffer
import java.time.Instant
import kotlin.random.Random
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The rules beneath Subscriptions: profile names, install links, QR codes, rule-set detection. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SubscribeRulesTest {
    @Test
    fun blankNamesAreGenerated() {
        // A name with any non-blank character is returned untouched, surrounding spaces included.
        assertEquals(" My sub ", generateNameIfBlank(" My sub "))
        // The scripted indices 0, 25, 2, 3, 4, 5 give a, z, c, d, e, f; nextInt also asserts that
        // every draw is over 26 letters.
        val letters = ArrayDeque(listOf(0, 25, 2, 3, 4, 5))
        val random = object : Random() {
            // nextBits is abstract in Random; returning 0 keeps any other draw deterministic.
            override fun nextBits(bitCount: Int) = 0
            override fun nextInt(until: Int) = letters.removeFirst().also { assertEquals(26, until) }
        }
        assertEquals("meow-azcdef", generateNameIfBlank(" \t", random))
        // With the default Random only the shape of the name can be checked.
        assertTrue(generateNameIfBlank("").matches(Regex("meow-[a-z]{6}")))
    }

    @Test
    fun installLinksAreParsed() {
        val sub = "https://example.test/sub?token=a&b=1"
        val link = "meow://install-config?url=${Uri.encode(sub)}"
        val parse = SubscribeLinkParser::parse
        // The name parameter is decoded and trimmed, and the url is decoded with its own query
        // left whole.
        assertEquals(SubscribeLink(sub, "My sub"), parse("$link&name=${Uri.encode(" My sub ")}"))
        assertEquals(SubscribeLink(sub, ""), parse(link))
        // A bare subscription URL, as a shared QR code holds.
        assertEquals(SubscribeLink("http://h.test/s", ""), parse(" http://h.test/s\n"))
        // A missing or blank url gives MISSING_URL; a non-http scheme or an empty host gives
        // UNSUPPORTED_URL, both inside a link and as a bare URL; any other link path or plain text
        // gives UNSUPPORTED_LINK.
        assertEquals(ParseError.MISSING_URL, parse("meow://install-config?name=x"))
        assertEquals(ParseError.MISSING_URL, parse("meow://install-config?url=%20"))
        assertEquals(ParseError.UNSUPPORTED_URL, parse("meow://install-config?url=${Uri.encode("ftp://h.test/s")}"))
        assertEquals(ParseError.UNSUPPORTED_URL, parse("meow://install-config?url=${Uri.encode("https:///s")}"))
        assertEquals(ParseError.UNSUPPORTED_URL, parse("https:///s"))
        assertEquals(ParseError.UNSUPPORTED_LINK, parse("meow://other?url=${Uri.encode(sub)}"))
        assertEquals(ParseError.UNSUPPORTED_LINK, parse("not a link"))
    }

    /**
     * Copies the ARGB pixels into the ZXing luminance source that QrDecoder.decode takes.
     */
    private fun Bitmap.luminance() = RGBLuminanceSource(width, height, IntArray(width * height).also { getPixels(it, 0, width, 0, 0, width, height) })

    @Test
    fun qrCodesRoundTrip() {
        val text = "https://example.test/sub?token=abc"
        val matrix = QrDecoder.encodeQr(text)!!
        // At scale 3 each module becomes a 3-pixel square, so, for example, a 25-module code
        // becomes 75 pixels wide.
        val bitmap = matrix.toBitmap(3)
        assertEquals(matrix.width * 3, bitmap.width)
        assertEquals(text, QrDecoder.decode(bitmap.luminance(), false))
        // A light-on-dark code: the quick pass misses it, the thorough one reads it.
        val inverted = bitmap.luminance().invert()
        assertNull(QrDecoder.decode(inverted, false))
        assertEquals(text, QrDecoder.decode(inverted, true))

        // Camera frames of a light-on-dark code, rows padded past the width: every second frame is
        // inverted before the quick pass, so the next frame reads it.
        val w = matrix.width * 2
        // Each row has 5 bytes past the w image bytes, so the reader has to step between rows by
        // stride, not by width.
        val stride = w + 5
        // Byte i is at column i % stride and row i / stride; halving both maps each module onto a
        // 2×2 block. Set modules become 0xFF (-1) and unset ones 0, and padding bytes hold 0x55.
        val plane = ByteArray(stride * matrix.height * 2) { i ->
            val x = i % stride
            (if (x >= w) 0x55 else if (matrix[x / 2, i / stride / 2]) -1 else 0).toByte()
        }
        val reader = QrFrameReader()
        // A new buffer over the same bytes is passed each time, so only the reader's own state
        // differs between the two calls.
        assertNull(reader.decodeFrame(ByteBuffer.wrap(plane), stride, w, matrix.height * 2))
        assertEquals(text, reader.decodeFrame(ByteBuffer.wrap(plane), stride, w, matrix.height * 2))
    }

    @Test
    fun ruleProvidersAreRecognised() {
        val declares = RuleProviderMatcher::matchesRuleProviders
        // Only a rule-providers key at the very start of a line counts, with a leading byte-order
        // mark allowed; indented, commented or prefixed keys do not.
        assertTrue(declares("rule-providers:\n  a: {}\n") && declares("mode: rule\nrule-providers:\n") && declares("\ufeffrule-providers:\n"))
        assertFalse(declares("  rule-providers:\n") || declares("# rule-providers:\n") || declares("my-rule-providers:\n"))
        val http = RuleProviderInfo(name = "a", vehicleType = "HTTP", updatedAt = "2026-01-02T00:00:00Z")
        // The HTTP check ignores case.
        assertTrue(RuleProviderMatcher.isHttpRuleProvider(http.copy(vehicleType = "http")))
        assertFalse(RuleProviderMatcher.isHttpRuleProvider(http.copy(vehicleType = "File")))
        // The summary counts the HTTP sets only and keeps the oldest time that parses.
        val summary = RuleSetSummary.summarize(listOf(
            http, http.copy(updatedAt = "2026-01-01T00:00:00Z"), http.copy(updatedAt = "soon"),
            http.copy(vehicleType = "File", updatedAt = "2020-01-01T00:00:00Z"),
        ))
        // The count 3 covers the three HTTP entries, including the one timed soon; of their times,
        // 2026-01-02 and 2026-01-01 parse and the earlier one wins, while the File entry's 2020 is
        // ignored.
        assertEquals(RuleSetSummary(3, Instant.parse("2026-01-01T00:00:00Z").toEpochMilli()), summary)
    }
}
