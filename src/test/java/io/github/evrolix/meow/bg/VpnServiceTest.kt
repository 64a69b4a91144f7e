/*
 * Runs the real VPN service and engine under Robolectric, started through MainActivity's Home
 * switch via EngineScenario. Robolectric neither delivers started services nor runs the main
 * looper by itself. So waitFor repeatedly calls Host.pump and idles the main looper in 500 ms
 * steps until a condition holds, failing after 20 seconds. Every test ends in stop, which asks the
 * VPN manager to stop and waits for the state to leave Connected. Before any test runs, the
 * class-level settings call prepares EngineScenario.
 */
package io.github.evrolix.meow.bg

import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import app.core.AppGraph
import app.torlavio.EngineScenario
import app.vpn.Reloader
import com.sun.net.httpserver.HttpServer
import io.github.evrolix.meow.Host
import io.github.evrolix.meow.MainActivity
import io.github.evrolix.meow.bg.VpnServiceState.State
import io.github.evrolix.meow.database.PrivateDatabase
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.Socket
import java.net.URL
import java.time.Duration
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Job 3: the VPN service as the Home switch starts it, its notification, traffic booking (once across re-binds) and reload. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class VpnServiceTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()
    private val app get() = compose.activity.application
    /**
     * Reads the shadow NotificationManager's list on each access, so it reflects the latest posts.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /** Selects a new profile [name] (mixed-port on a free port) and turns the Home switch on. */
    private fun connect(name: String) {
        EngineScenario.selectProfile(name)
        EngineScenario.connect(compose)
    }

    /** Runs the main looper, advancing its clock, and delivers service starts until [done]. */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            // The failure message includes the state the service was left in.
            check(System.currentTimeMillis() < end) { "timed out; service ${VpnServiceState.state.value}" }
            Host.pump(app)
            // Idling with a clock advance lets delayed main-thread work run, and the short sleep
            // gives engine threads time between rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            Thread.sleep(20)
        }
    }

    @After
    fun stop() {
        AppGraph.vpnManager.stop(app)
        // Only leaving Connected is awaited, so any later state ends the wait.
        waitFor { VpnServiceState.state.value != State.Connected }
    }

    @Test
    fun switchConnectsWithTheProfileName() {
        connect("svc-switch")
        assertEquals(State.Connected, VpnServiceState.state.value)
        assertEquals("svc-switch", AppGraph.vpnStateRepository.profileName.value)
        // The title of the one posted notification is the profile name.
        assertEquals("svc-switch", notifications.single().extras.getCharSequence(Notification.EXTRA_TITLE).toString())
    }

    @Test
    fun notificationStopActionStops() {
        connect("svc-stop")
        // Fires the PendingIntent of the notification's only action.
        notifications.single().actions.single().actionIntent.send()
        waitFor { AppGraph.vpnStateRepository.state.value == State.Stopped }
        assertEquals(State.Stopped, VpnServiceState.state.value)
        // The notification is gone once the service has stopped.
        assertTrue(notifications.isEmpty())
    }

    @Test
    fun trafficIsBookedIntoDailyTraffic() {
        val today = LocalDate.now().toString()
        // Today's received bytes from the daily traffic table, or 0 when today has no row yet.
        fun rx() = runBlocking(Dispatchers.IO) { PrivateDatabase.dailyTrafficDao().getEntryForDate(today)?.rx ?: 0L }
        val before = rx()
        connect("svc-traffic")
        val body = ByteArray(40_000)
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { it.sendResponseHeaders(200, body.size.toLong()); it.responseBody.use { o -> o.write(body) } }
            start()
        }
        try {
            // Reads the mixed port from the running config's YAML, so the request goes through the
            // engine as an HTTP proxy.
            val mixed = Regex("mixed-port: (\\d+)").find(VpnServiceState.active!!.yaml)!!.groupValues[1].toInt()
            val proxy = Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", mixed))
            // The blocking connection runs on the IO dispatcher, off the main looper.
            val read = runBlocking(Dispatchers.IO) {
                URL("http://127.0.0.1:${server.address.port}/").openConnection(proxy).getInputStream().use { it.readBytes().size }
            }
            assertEquals(body.size, read)
            // Booking is asynchronous, so the wait runs until at least the 40000 body bytes show
            // up as rx.
            waitFor { rx() - before >= body.size }
            // Each recreation binds again and gets Connected again; the session is not booked twice.
            val booked = rx()
            // Each of the two recreations binds again, and the fixed 6-second wait gives a second
            // booking time to land.
            repeat(2) { compose.activityRule.scenario.recreate() }
            val end = System.currentTimeMillis() + 6_000
            waitFor { System.currentTimeMillis() > end }
            // Growth smaller than one body means the 40000 bytes were not booked again.
            assertTrue(rx() - booked < body.size)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun profileSaveWhileConnectedReloadsTheEngine() {
        connect("svc-reload")
        val repo = AppGraph.profileRepository
        val profile = runBlocking { repo.getSelectedProfile() }!!
        val port = EngineScenario.freePort()
        // Only the mixed port changes, so the saved profile differs from the running config.
        val yaml = profile.yaml.replace(Regex("mixed-port: \\d+"), "mixed-port: $port")
        // UNDISPATCHED subscribes to the reload events before the save below runs, so the event
        // cannot be missed.
        val reloaded = CoroutineScope(Dispatchers.IO).async(start = CoroutineStart.UNDISPATCHED) { Reloader.instance().reloadEvents().first() }
        runBlocking(Dispatchers.IO) { repo.updateYaml(profile.id, yaml) }
        waitFor { reloaded.isCompleted }
        assertEquals(State.Connected, VpnServiceState.state.value)
        // The running config now matches the saved YAML.
        assertEquals(ActiveConfig(profile.id, yaml), VpnServiceState.active)
        Socket("127.0.0.1", port).close() // the engine listens on the new mixed port
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun settings() = EngineScenario.settings()
    }
}
