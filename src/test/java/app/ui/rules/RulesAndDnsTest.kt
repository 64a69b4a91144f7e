package app.ui.rules

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import app.torlavio.EngineScenario
import io.github.evrolix.meow.MainActivity
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Rules (job 9: retry, search) and DNS (job 13), opened from Home and Utility while connected. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class RulesAndDnsTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private fun waitFor(matcher: SemanticsMatcher) = EngineScenario.waitFor(compose, matcher)

    @Test
    fun rulesRetryAndSearchThenDnsLookup() {
        EngineScenario.selectProfile("rules")
        EngineScenario.connect(compose)

        // The first load finds no controller (another port), the retry finds the engine.
        val controller = System.getProperty("meow.controller")
        // freePort closes its socket before returning the port number, so nothing listens on this
        // address.
        System.setProperty("meow.controller", "127.0.0.1:${EngineScenario.freePort()}")
        compose.onNodeWithTag("home_root").performScrollToNode(hasText("Rules open"))
        compose.onNodeWithText("Rules open").performClick()
        waitFor(hasText("Rules load error"))
        System.setProperty("meow.controller", controller)
        compose.onNodeWithText("Retry").performClick()
        waitFor(hasText("tracker"))

        // This is the screen's only text field, and the query example keeps the example.com rule
        // while filtering out the tracker rule.
        compose.onNode(hasSetTextAction()).performTextInput("example")
        waitFor(hasText("example.com"))
        assertFalse(EngineScenario.exists(compose, hasText("tracker")))

        compose.onNodeWithTag("nav_back").performClick()
        compose.onNodeWithTag("tab_utility").performClick()
        compose.onNodeWithTag("utility_dns").performClick()
        compose.onNodeWithTag("dns_query").performTextInput("localhost")
        compose.onNodeWithTag("dns_lookup").performClick()
        // The ancestor condition ties the match to the results list rather than to any other text
        // on screen.
        waitFor(hasText("127.0.0.1") and hasAnyAncestor(hasTestTag("dns_results")))
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun servers() = EngineScenario.settings()
    }
}
