/*
 * Keeps a Quick Settings tile in step with VpnServiceState and turns taps into start or stop
 * requests. While the tile is listening, a coroutine collects the state flow and writes each value
 * to the tile through TileMapper. onStopListening and onDestroy cancel that work, and everything
 * runs on one main-thread scope. A tap maps the current state to an action. Start launches a
 * coroutine that chooses a direct start, the consent activity or the main app, and stop sends a
 * broadcast limited to this package.
 */
package io.github.evrolix.meow.tile

import android.content.ComponentName
import android.content.Intent
import android.net.VpnService
import android.os.Build
import android.service.quicksettings.Tile
import android.service.quicksettings.TileService
import androidx.core.service.quicksettings.PendingIntentActivityWrapper
import androidx.core.service.quicksettings.TileServiceCompat
import control.ClickAction
import control.StartAction
import control.TileMapper
import control.VpnStarter
import app.core.AppContext
import io.github.evrolix.meow.MainActivity
import io.github.evrolix.meow.bg.VpnServiceState
import io.github.evrolix.meow.bg.VpnServiceState.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.logging.Logger

/**
 * Quick Settings tile that mirrors the VPN state and starts or stops the VPN on tap.
 * Stopping on a secure lockscreen sends the close broadcast only after [unlockAndRun].
 */
class VpnTileService : TileService() {
    /**
     * Main.immediate applies tile updates on the main thread without an extra dispatch when
     * already there. SupervisorJob keeps one failed child from cancelling the state listener or
     * later start attempts.
     */
    private val scope = CoroutineScope(Dispatchers.Main.immediate + SupervisorJob())
    private var listenJob: Job? = null

    private fun forwardState(state: State) {
        // qsTile is null while the tile is not bound, so this state is skipped and the next
        // collected value updates the tile.
        val tile: Tile = qsTile ?: return
        val ui = TileMapper.toTile(state)
        tile.state = ui.state
        // The tile subtitle exists only from API 29, so older devices show the state alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            tile.subtitle = getString(ui.label)
        }
        tile.updateTile()
    }

    /**
     * Starts the VPN directly from this service once the VPN consent is in hand.
     * Without consent an Activity is launched, which raises the system consent dialog.
     */
    private suspend fun startVpn() {
        // The lookup runs off the main thread; no selected profile counts as having no profile.
        val hasProfile = withContext(Dispatchers.IO) { AppContext.dao.getSelected() != null }
        when (TileMapper.startAction(hasProfile, VpnService.prepare(this) == null)) {
            // If the direct start is declined, fall back to `TileConnectActivity`,
            // which raises consent if needed and finishes itself.
            StartAction.Direct -> when (tryStartInBackground()) {
                true -> Unit // service started
                false -> launchIntent(Intent(this, TileConnectActivity::class.java))
            }
            StartAction.Consent -> launchIntent(Intent(this, TileConnectActivity::class.java))
            StartAction.OpenApp -> launchIntent(
                Intent.makeMainActivity(ComponentName(this, MainActivity::class.java))
                    .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED),
            )
        }
    }

    private fun tryStartInBackground(): Boolean = try {
        VpnStarter.tryStart(this)
    } catch (e: IllegalStateException) {
        Logger.info(e, "background start refused; finishing the start in an activity")
        false
    }

    private fun launchIntent(intent: Intent) {
        // Collapses the shade and starts the activity through a PendingIntent wrapper. NEW_TASK is
        // needed because a service has no task of its own.
        TileServiceCompat.startActivityAndCollapse(
            this,
            PendingIntentActivityWrapper(this, 0, intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0, false),
        )
    }

    private fun sendCloseBroadcast() {
        sendBroadcast(Intent(VpnServiceState.ACTION_CLOSE).setPackage(packageName))
    }

    override fun onClick() {
        super.onClick()
        when (TileMapper.clickAction(VpnServiceState.state.value)) {
            ClickAction.Ignore -> Unit
            ClickAction.Start -> scope.launch { startVpn() }
            ClickAction.Stop -> if (!isSecure) sendCloseBroadcast() else unlockAndRun { sendCloseBroadcast() }
        }
    }

    override fun onStartListening() {
        super.onStartListening()
        // Cancels any earlier collector so repeated onStartListening calls never leave two
        // collectors writing to the tile.
        listenJob?.cancel()
        listenJob = scope.launch {
            VpnServiceState.state.collect { s -> forwardState(s) }
        }
    }

    override fun onStopListening() {
        listenJob?.cancel()
        listenJob = null
        super.onStopListening()
    }

    override fun onDestroy() {
        // Cancelling the scope also stops any startVpn coroutine still running.
        scope.cancel()
        super.onDestroy()
    }
}
