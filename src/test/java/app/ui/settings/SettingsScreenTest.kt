/*
 * Drives the settings screen through Compose under Robolectric, against a local HTTP release
 * server that is started once for the class. The companion's server answers every path with a JSON
 * release whose tag comes from the volatile release field. It points the app's update check at
 * that server through the meow.update.url system property, so the property must be set before any
 * check runs. One test flips the exit-IP switch and runs two update checks with different tags.
 * The other installs a fake package, toggles it and the bypass mode in the per-app screen, and
 * reads back what the repository stored.
 */
package app.ui.settings

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.core.AppGraph
import app.repo.PerAppConfig
import app.repo.ProxyMode
import com.sun.net.httpserver.HttpServer
import io.github.evrolix.meow.MainActivity
import java.net.InetSocketAddress
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Settings (job 19: exit-IP switch, check for updates) and per-app proxy (job 20), no engine needed. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SettingsScreenTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Polls the merged semantics tree for up to 15 seconds until some node's text contains text.
     * Substring matching lets a caller wait for a version number inside a longer sentence.
     */
    private fun waitForText(text: String) =
        compose.waitUntil(15_000) { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun exitIpSwitchAndUpdateCheckAgainstReleaseServer() {
        compose.onNodeWithTag("tab_settings").performClick()
        compose.onNodeWithTag("settings_exit_ip").performClick()
        // The switch click takes effect asynchronously, so the test waits on the feature store's
        // flow instead of asserting right away.
        compose.waitUntil(5_000) { AppGraph.featureStore.enabled.value == true }

        // The server reads release on every request, so setting it here decides what the next
        // check receives. The test expects v1.0.12 to produce a result containing D2 1.0.12.
        release = "v1.0.12"
        compose.onNodeWithTag("settings_check_updates").performClick()
        waitForText("D2 1.0.12")
        // Clicking G2 clears the first result, so the final assertion on D2 only sees what the
        // second check produced.
        compose.onNodeWithText("G2").performClick()

        // With the tag v1.0.11 the test expects text containing ": 1.0.11" and no D2 text anywhere
        // on screen.
        release = "v1.0.11"
        compose.onNodeWithTag("settings_check_updates").performClick()
        waitForText(": 1.0.11")
        assertFalse(compose.onAllNodes(hasText("D2", substring = true)).fetchSemanticsNodes().isNotEmpty())
    }

    @Test
    fun perAppTogglesAnAppAndMode() {
        val pkg = "com.example.browser"
        // Robolectric's shadow package manager registers an installed app labelled Browser. The
        // per-app list then has a row tagged per_app_ plus the package name.
        shadowOf(compose.activity.packageManager).installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = "Browser" }
        })
        compose.onNodeWithTag("tab_settings").performClick()
        compose.onNodeWithTag("settings_per_app").performClick()
        // The app list loads asynchronously, so the test waits for the label before clicking its
        // row.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Browser")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("per_app_$pkg").performClick()
        compose.onNodeWithTag("per_app_mode_bypass").performClick()
        // Selecting the app and then bypass mode must be stored as Bypass with that one package.
        // Clicking the row a second time removes the package but keeps the mode.
        compose.waitUntil(5_000) { stored() == PerAppConfig(ProxyMode.Bypass, setOf(pkg)) }
        compose.onNodeWithTag("per_app_$pkg").performClick()
        compose.waitUntil(5_000) { stored() == PerAppConfig(ProxyMode.Bypass, emptySet()) }
    }

    /**
     * Runs load inside runBlocking on Dispatchers.IO, so the waitUntil lambdas get a plain value
     * to compare.
     */
    private fun stored() = runBlocking(Dispatchers.IO) { AppGraph.perAppRepository.load() }

    companion object {
        /**
         * Volatile because the server's handler thread reads this field while the test thread
         * writes it.
         */
        @Volatile
        private var release = ""

        /** A release server on this machine answering with [release] as the latest tag. */
        @JvmStatic
        @BeforeClass
        fun servers() {
            // Port 0 lets the system pick a free port; the second 0 keeps the default backlog.
            val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            // Every path gets the same 200 response, sent with the body's exact byte length.
            server.createContext("/") { ex ->
                val body = """{"tag_name":"$release","body":"- fixes","html_url":"http://127.0.0.1/r",
                    "assets":[{"name":"meow-universal.apk","browser_download_url":"http://127.0.0.1/a.apk"}]}""".toByteArray()
                ex.sendResponseHeaders(200, body.size.toLong())
                ex.responseBody.use { it.write(body) }
            }
            server.start()
            // The URL is built from the port the server actually bound.
            System.setProperty("meow.update.url", "http://127.0.0.1:${server.address.port}/latest")
        }
    }
}
