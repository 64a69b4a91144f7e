/*
 * Checks which events logged through the analytics connector reach a listener registered for the
 * "fiam" origin as data collection is switched off and on. The listener writes each delivery as
 * one string, so the final list comparison covers which events arrived, their order and their
 * parameters.
 */
package analytics.connector

import androidx.test.core.app.ApplicationProvider
import app.bundle.BundleBuilder
import app.util2.DataCollectionConfig
import app.util2.DataCollectionSettings
import events.Event
import events.EventPublisher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A registered listener sees the valid events of other origins while collection is on, until it is
 * unregistered, which frees its origin for a new listener.
 */
@RunWith(RobolectricTestRunner::class)
class AnalyticsConnectorTest {
    @Test
    fun listenerFollowsEventsUntilUnregistered() {
        val publisher = EventPublisher()
        val connector = AnalyticsConnectorImpl.getInstance(DataCollectionConfig(), ApplicationProvider.getApplicationContext(), publisher)
        val seen = mutableListOf<String>()
        // The "_r" value and the "screen" string are read from the delivered params, so a missing
        // or changed parameter shows up in the compared text.
        val listener = AnalyticsConnector.AnalyticsListener { origin, name, params ->
            seen += "$origin/$name/${params.getLong("_r")}/${params.getString("screen")}"
        }
        fun log(origin: String, name: String) =
            connector.logEvent(origin, name, BundleBuilder().apply { putString("screen", "home") }.finish())
        fun collect(enabled: Boolean) = publisher.publish(Event(DataCollectionSettings::class.java, DataCollectionSettings(enabled)))

        val registration = connector.registerListener("fiam", listener)
        // While the first registration is held, registering again returns null, for the same
        // origin and also for another origin.
        assertNull(connector.registerListener("fiam", listener))
        assertNull(connector.registerListener("app", listener))
        log("clx", "_ae")
        // Of these four events only the "clx" one is expected: events from the listener's own
        // origin, the "_reserved" name and the "nope" origin are left out.
        log("fiam", "shown")
        log("app", "_reserved")
        log("nope", "open")
        // The settings event goes through the same publisher the connector was built with, so
        // "muted" is dropped and "open" after re-enabling arrives.
        collect(false)
        log("app", "muted")
        collect(true)
        log("app", "open")
        registration.unregister()
        log("app", "after")
        // The "_r" parameter reads 1 for the "clx" event and 0 for the "app" event.
        assertEquals(listOf("clx/_ae/1/home", "app/open/0/home"), seen)
        // After unregister, "after" is not delivered and "fiam" can be registered again.
        assertNotNull(connector.registerListener("fiam", listener))
    }
}
