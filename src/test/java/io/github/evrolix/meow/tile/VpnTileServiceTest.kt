package io.github.evrolix.meow.tile

import android.app.Application
import android.app.PendingIntent
import android.service.quicksettings.Tile
import androidx.core.service.quicksettings.TileServiceCompat
import androidx.test.core.app.ApplicationProvider
import app.repo.idleMainUntil
import app.torlavio.EngineScenario
import io.github.evrolix.meow.Host
import io.github.evrolix.meow.MainActivity
import io.github.evrolix.meow.bg.VpnServiceState
import io.github.evrolix.meow.bg.VpnServiceState.State
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 4: the Quick Settings tile shows the state, opens the app without a profile, starts and stops. */
@RunWith(RobolectricTestRunner::class)
class VpnTileServiceTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /** Catches what the tile hands to the system's startActivityAndCollapse (the library's test hook). */
    private fun collapses(): MutableList<PendingIntent> {
        val seen = mutableListOf<PendingIntent>()
        val type = Class.forName("androidx.core.service.quicksettings.TileServiceCompat\$TileServiceWrapper")
        val wrapper = Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, _, args ->
            (args[0] as? PendingIntent)?.let(seen::add); null
        }
        TileServiceCompat::class.java.getMethod("setTileServiceWrapper", type).invoke(null, wrapper)
        return seen
    }

    @Test
    fun clickOpensAppWithoutProfileThenStartsAndStops() {
        EngineScenario.settings()
        val opened = collapses()
        val tile = Robolectric.buildService(VpnTileService::class.java).create().get()
        tile.onStartListening()
        idleMainUntil { tile.qsTile.state == Tile.STATE_INACTIVE }

        // No profile selected: the app opens and no service starts.
        tile.onClick()
        idleMainUntil { opened.isNotEmpty() }
        assertEquals(MainActivity::class.java.name, shadowOf(opened.single()).savedIntent.component?.className)
        assertNull(shadowOf(app).peekNextStartedService())

        EngineScenario.selectProfile("tile-profile")
        tile.onClick()
        repeat(20) { org.robolectric.shadows.ShadowLooper.idleMainLooper(); Thread.sleep(100) }
        System.err.println("DBG opened=${opened.size} next=${shadowOf(app).peekNextStartedService()} state=${VpnServiceState.state.value}")
        Host.pump(app)
        repeat(20) { org.robolectric.shadows.ShadowLooper.idleMainLooper(); Thread.sleep(100) }
        System.err.println("DBG2 state=${VpnServiceState.state.value} err=${io.github.evrolix.meow.core.MeowCore.nativeGetLastError()} " + org.robolectric.shadows.ShadowLog.getLogs().takeLast(15).joinToString("\n") { "${it.tag}: ${it.msg} ${it.throwable}" })
        idleMainUntil { Host.pump(app); VpnServiceState.state.value == State.Connected }
        assertEquals(Tile.STATE_ACTIVE, tile.qsTile.state)
        assertEquals(1, opened.size)

        tile.onClick()
        idleMainUntil { VpnServiceState.state.value == State.Stopped }
        idleMainUntil { tile.qsTile.state == Tile.STATE_INACTIVE }
    }
}
