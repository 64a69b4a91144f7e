package io.github.evrolix.meow

import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.printToString
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowVpnService

/**
 * Starts MainActivity as the launcher would, then writes what a person would see:
 *   mvn -q test -Dtest=RunApp [-Dapp.click=tab_proxies,...] [-Dapp.out=target/run-app] [-Dapp.wait=1500]
 * Each step (start, then one per tag or text in app.click) leaves screen-N.png and semantics-N.txt.
 * Not part of the normal suite (excluded in surefire's configuration).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class RunApp {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun run() {
        ShadowVpnService.setPrepareResult(null) // the VPN consent was given on an earlier run
        val out = File(System.getProperty("app.out", "target/run-app"))
        val clicks = System.getProperty("app.click", "").split(',').map { it.trim() }.filter { it.isNotEmpty() }
        snapshot(out, 0, "start")
        clicks.forEachIndexed { i, target ->
            compose.onNode(hasTestTag(target) or hasText(target)).performClick()
            compose.waitForIdle()
            Host.pump(compose.activity.application)
            Thread.sleep(System.getProperty("app.wait", "1500").toLong())
            snapshot(out, i + 1, "after clicking $target")
        }
    }

    private fun snapshot(out: File, step: Int, what: String) {
        compose.waitForIdle()
        val png = drawWindow(compose.activity).savePng(File(out, "screen-$step.png"))
        val tree = compose.onRoot(useUnmergedTree = true).printToString(maxDepth = Int.MAX_VALUE)
        val txt = File(out, "semantics-$step.txt").apply { writeText("$what\n$tree\n") }
        println("[run-app] $what: ${png.absolutePath} ${txt.absolutePath}")
    }
}
