package io.github.evrolix.meow

import android.app.Application
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.repo.SubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Main window (job 2): the launcher's start shows Home; a meow:// link shows the install dialog,
 * kept across recreation until it is handled (confirm adds the profile and opens Subscriptions), a
 * link without URL its error once; the theme setting decides the night mode of the recreated activity.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MainActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private fun has(m: SemanticsMatcher) = compose.onAllNodes(m).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(m: SemanticsMatcher) = compose.waitUntil(10_000) { has(m) }

    /** The activity the package manager picks for [intent] (the manifest's filters), started with it. */
    private fun launch(intent: Intent): ActivityScenario<MainActivity> {
        val target = app.packageManager.resolveActivity(intent, 0)?.activityInfo?.name
        assertEquals(MainActivity::class.java.name, target)
        return ActivityScenario.launch(Intent(intent).setClassName(app, target!!))
    }

    private fun viewLink(query: String) =
        launch(Intent(Intent.ACTION_VIEW, Uri.parse("meow://install-config?$query")).setPackage(app.packageName))

    @Test
    fun launcherStartShowsHome() {
        launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!).use {
            waitFor(hasTestTag("home_root"))
            compose.onNodeWithTag("tab_home").assertIsSelected()
            compose.onNodeWithTag("vpn_switch").assertExists()
            assertFalse(has(hasTestTag("nav_back")))
        }
    }

    @Test
    fun installLinkShowsDialogAcrossRecreationUntilHandled() = SubServer().use { server ->
        server.body = "mixed-port: 7890\n"
        val url = server.url()
        viewLink("url=${Uri.encode(url)}&name=${Uri.encode("My sub")}").use { scenario ->
            val dialog = hasTestTag("install_config_confirm")
            waitFor(hasText(url))
            waitFor(hasText("My sub"))
            scenario.recreate()
            waitFor(dialog)
            waitFor(hasText(url))
            compose.onNodeWithTag("install_config_confirm").performClick()
            waitFor(hasTestTag("subscribe_add"))
            assertFalse(has(dialog))
            waitFor(hasText("My sub"))
            // The activity's intent still holds the link; the handled state is what the saved state keeps.
            scenario.recreate()
            waitFor(hasTestTag("subscribe_add"))
            compose.waitForIdle()
            assertFalse(has(dialog))
        }
    }

    @Test
    fun linkWithoutUrlShowsErrorOnce() {
        viewLink("name=x").use { scenario ->
            val error = hasText("Subscribe error missing url")
            waitFor(error)
            assertFalse(has(hasTestTag("install_config_confirm")))
            scenario.recreate()
            waitFor(hasTestTag("home_root"))
            compose.waitForIdle()
            assertFalse(has(error))
        }
    }

    @Test
    fun themeSettingSetsNightModeOfRecreatedActivity() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            fun pick(mode: String): Int {
                compose.onNodeWithTag("tab_settings").performClick()
                compose.onNodeWithTag("settings_theme_$mode").performClick()
                scenario.recreate()
                var night = 0
                scenario.onActivity { night = it.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK }
                return night
            }
            assertEquals(Configuration.UI_MODE_NIGHT_YES, pick("DARK"))
            // On a system in night mode: Light overrides it, System follows it.
            RuntimeEnvironment.setQualifiers("+night")
            assertEquals(Configuration.UI_MODE_NIGHT_NO, pick("LIGHT"))
            assertEquals(Configuration.UI_MODE_NIGHT_YES, pick("SYSTEM"))
        }
    }
}
