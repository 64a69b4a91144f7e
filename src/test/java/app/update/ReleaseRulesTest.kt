/*
 * Checks the two pure functions behind the update check. isNewer orders two version strings, and
 * parseRelease turns a release JSON object into an AppRelease or throws IOException. The cases pin
 * numeric rather than textual comparison, a pre-release sorting below its final version, and a
 * leading v dropped from the tag. They also pin trimmed notes, apk assets matched
 * case-insensitively by suffix, and rejection of non-version tags and blank page URLs.
 */
package app.update

import java.io.IOException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

/** The update check's rules: version order and reading a release. */
class ReleaseRulesTest {
    @Test
    fun isNewerComparesVersionsNumericallyWithPreReleasesFirst() {
        assertTrue(isNewer("1.0.12", "1.0.11"))
        assertTrue(isNewer("1.10.0", "1.9.9"))
        assertFalse(isNewer("1.0.11", "1.0.11"))
        // 1.1 and 1.1.0 count as equal, so neither one is newer.
        assertFalse(isNewer("1.1", "1.1.0"))
        assertFalse(isNewer("1.0.9", "1.0.10"))
        // A pre-release sorts below the same version without a suffix, and beta.2 sorts above
        // beta.1.
        assertTrue(isNewer("1.1.0", "1.1.0-beta.1"))
        assertFalse(isNewer("1.1.0-beta.1", "1.1.0"))
        assertTrue(isNewer("1.1.0-beta.2", "1.1.0-beta.1"))
        assertTrue(isNewer("1.1.0-beta.1", "1.0.11"))
        // Anything unreadable on either side is no update.
        assertFalse(isNewer("latest", "1.0.0"))
        assertFalse(isNewer("2.0.0", "dev"))
    }

    private fun release(json: String) = parseRelease(Json.parseToJsonElement(json).jsonObject)

    @Test
    fun parseReleasePicksTheApkAndRejectsIncompleteReleases() {
        val page = """"html_url":"http://127.0.0.1/r""""
        val full = release("""{"tag_name":"v1.2.3","body":" notes ",$page,"assets":[
            {"name":"app-arm64.apk","browser_download_url":"http://127.0.0.1/arm64"},
            {"name":"app-universal.apk","browser_download_url":"http://127.0.0.1/universal"},
            {"name":"sums.txt","browser_download_url":"http://127.0.0.1/sums"}]}""")
        // Of the two apk assets the universal one is chosen over arm64, and the text file is
        // ignored.
        assertEquals(AppRelease("1.2.3", "notes", "http://127.0.0.1/r", "http://127.0.0.1/universal"), full)

        // A missing body gives empty notes, and the first asset ending in .APK in any case is
        // chosen. An asset without a URL or a non-object entry does not stop parsing.
        val firstApk = release("""{"tag_name":"1.2.4",$page,"assets":[{"name":"notes.md","browser_download_url":"x"},
            {"name":"App.APK","browser_download_url":"http://127.0.0.1/first"},{"name":"b.apk"}, 7]}""")
        assertEquals(AppRelease("1.2.4", "", "http://127.0.0.1/r", "http://127.0.0.1/first"), firstApk)
        // A release with no assets still parses, with a null apkUrl.
        assertNull(release("""{"tag_name":"v2.0",$page}""").apkUrl)

        // A missing tag, a tag that is not a version, and a blank html_url each throw IOException.
        for (bad in listOf("""{$page}""", """{"tag_name":"nightly",$page}""", """{"tag_name":"v1.0","html_url":" "}""")) {
            assertThrows(IOException::class.java) { release(bad) }
        }
    }
}
