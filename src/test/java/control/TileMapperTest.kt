/*
 * Pins TileMapper's mapping from each VPN service state to the tile's state, label and tap action.
 * It also pins how a tap starts the VPN. The transitional states show an unavailable tile and
 * ignore taps. When starting, a missing profile decides the outcome before consent is considered.
 */
package control

import android.service.quicksettings.Tile
import io.github.evrolix.meow.R
import io.github.evrolix.meow.bg.VpnServiceState.State
import org.junit.Assert.assertEquals
import org.junit.Test

/** What the tile shows in each state, what a tap does, and how it starts the VPN. */
class TileMapperTest {
    @Test
    fun stateToTileAndClick() {
        val expected = mapOf(
            State.Idle to Triple(Tile.STATE_INACTIVE, R.string.tile_disconnected, ClickAction.Start),
            State.Stopped to Triple(Tile.STATE_INACTIVE, R.string.tile_disconnected, ClickAction.Start),
            State.Connecting to Triple(Tile.STATE_UNAVAILABLE, R.string.tile_connecting, ClickAction.Ignore),
            State.Connected to Triple(Tile.STATE_ACTIVE, R.string.tile_connected, ClickAction.Stop),
            State.Stopping to Triple(Tile.STATE_UNAVAILABLE, R.string.tile_stopping, ClickAction.Ignore),
        )
        for ((state, want) in expected) {
            val ui = TileMapper.toTile(state)
            // Using the state name as the message identifies the failing entry.
            assertEquals(state.name, want, Triple(ui.state, ui.label, TileMapper.clickAction(state)))
        }
    }

    @Test
    fun startActions() {
        // Without a profile the app is opened, whatever the consent.
        assertEquals(StartAction.OpenApp, TileMapper.startAction(hasProfile = false, hasConsent = true))
        assertEquals(StartAction.OpenApp, TileMapper.startAction(hasProfile = false, hasConsent = false))
        // With a profile but no consent, the consent flow comes first; with both, the VPN starts
        // directly.
        assertEquals(StartAction.Consent, TileMapper.startAction(hasProfile = true, hasConsent = false))
        assertEquals(StartAction.Direct, TileMapper.startAction(hasProfile = true, hasConsent = true))
    }
}
