/*
 * Maps the VPN state to what the Quick Settings tile shows and to what a tap on it does.
 */
package control

import android.service.quicksettings.Tile
import androidx.annotation.StringRes
import io.github.evrolix.meow.R
import io.github.evrolix.meow.bg.VpnServiceState.State

/** The tile's state (Tile.STATE_*) and its subtitle. */
data class TileUi(val state: Int, @StringRes val label: Int)

object TileMapper {
    fun toTile(state: State): TileUi = when (state) {
        State.Connected -> TileUi(Tile.STATE_ACTIVE, R.string.tile_connected)
        State.Connecting -> TileUi(Tile.STATE_UNAVAILABLE, R.string.tile_connecting)
        State.Stopping -> TileUi(Tile.STATE_UNAVAILABLE, R.string.tile_stopping)
        State.Idle, State.Stopped -> TileUi(Tile.STATE_INACTIVE, R.string.tile_disconnected)
    }

    /** Without a profile the app opens; without consent the consent activity runs first. */
    fun startAction(hasProfile: Boolean, hasConsent: Boolean): StartAction = when {
        !hasProfile -> StartAction.OpenApp
        !hasConsent -> StartAction.Consent
        else -> StartAction.Direct
    }

    /** A tap while the state is changing does nothing. */
    fun clickAction(state: State): ClickAction = when (state) {
        State.Connected -> ClickAction.Stop
        State.Idle, State.Stopped -> ClickAction.Start
        State.Connecting, State.Stopping -> ClickAction.Ignore
    }
}
