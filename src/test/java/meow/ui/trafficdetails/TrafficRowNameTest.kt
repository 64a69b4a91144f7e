/*
 * Composes trafficRowName once for each grouping and key pair, using a label map that holds only
 * com.a, and compares the resulting names in order.
 */
package meow.ui.trafficdetails

import androidx.compose.ui.test.junit4.createComposeRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import traffic.TrafficGroup

/** trafficRowName: the display name of a ledger row per grouping (unknown, other IPs, labels, networks). */
@RunWith(RobolectricTestRunner::class)
class TrafficRowNameTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun rowNamesPerGroup() {
        // An empty key reads as unknown for App, Host and Policy but as other for Interface; the
        // Host key * is the bucket of other IPs; keys without a label or special meaning pass
        // through unchanged.
        val cases = listOf(
            TrafficGroup.App to "" to "Traffic unknown",
            TrafficGroup.App to "com.a" to "App A",
            TrafficGroup.App to "com.b" to "com.b",
            TrafficGroup.Host to "" to "Traffic unknown",
            TrafficGroup.Host to "*" to "Traffic other ips",
            TrafficGroup.Policy to "" to "Traffic unknown",
            TrafficGroup.Interface to "Wi-Fi" to "Traffic wifi",
            TrafficGroup.Interface to "" to "Traffic other",
            TrafficGroup.Interface to "tun0" to "tun0",
        )
        val names = mutableListOf<String>()
        compose.setContent {
            // Cleared first so that a recomposition doesn't append every name a second time.
            names.clear()
            cases.forEach { (key, _) -> names += trafficRowName(key.first, key.second, mapOf("com.a" to "App A")) }
        }
        compose.waitForIdle()
        assertEquals(cases.map { it.second }, names)
    }
}
