package io.github.evrolix.meow.tile

import android.app.Application
import android.app.PendingIntent
import android.service.quicksettings.Tile
import android.service.quicksettings.TileService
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
import org.robolectric.shadows.ShadowVpnService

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

    /** The system's side of a bound tile: its Quick Settings service, with no secure lock screen. */
    private fun bindQs(tile: TileService) {
        val type = Class.forName("android.service.quicksettings.IQSService")
        val qs = Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, m, _ ->
            when (m.returnType) { Boolean::class.javaPrimitiveType -> false; Int::class.javaPrimitiveType -> 0; else -> null }
        }
        TileService::class.java.getDeclaredField("mService").apply { isAccessible = true }.set(tile, qs)
    }

    @Test
    fun clickOpensAppWithoutProfileThenStartsAndStops() {
        EngineScenario.settings()
        val opened = collapses()
        val tile = Robolectric.buildService(VpnTileService::class.java).create().get()
        bindQs(tile)
        tile.onStartListening()
        idleMainUntil { tile.qsTile.state == Tile.STATE_INACTIVE }

        // No profile selected: the app opens and no service starts.
        tile.onClick()
        idleMainUntil { opened.isNotEmpty() }
        assertEquals(MainActivity::class.java.name, shadowOf(opened.single()).savedIntent.component?.className)
        assertNull(shadowOf(app).peekNextStartedService())

        EngineScenario.selectProfile("tile-profile")
        ShadowVpnService.setPrepareResult(null) // the user has given the VPN consent
        tile.onClick()
        idleMainUntil { Host.pump(app); VpnServiceState.state.value == State.Connected }
        assertEquals(Tile.STATE_ACTIVE, tile.qsTile.state)
        assertEquals(1, opened.size)

        tile.onClick()
        idleMainUntil { VpnServiceState.state.value == State.Stopped }
        idleMainUntil { tile.qsTile.state == Tile.STATE_INACTIVE }
    }
}
