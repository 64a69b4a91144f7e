/*
 * Runs the tile's VPN start from an activity so the system consent dialog can be shown. onCreate
 * checks VpnService.prepare and either launches the returned consent intent through the result
 * launcher or starts the service directly. Every path ends in finish(), and a declined dialog only
 * closes the activity.
 */
package io.github.evrolix.meow.tile

import android.app.Activity
import android.content.Intent
import android.net.VpnService
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import control.VpnStarter
import io.github.evrolix.meow.R
import app.logging.Logger

/**
 * Launcher for the Quick Settings tile start path.
 * Asks for VPN consent when needed, then starts the service and finishes.
 */
class TileConnectActivity : ComponentActivity() {
    /**
     * Registered as a field initializer, as the result API requires registration before the
     * activity is started; the callback runs once the consent dialog returns.
     */
    private val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) startVpnService()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) return // recreated: the consent request was already launched
        val intent = VpnService.prepare(this)
        if (intent != null) {
            launcher.launch(intent)
        } else {
            startVpnService()
            finish()
        }
    }

    /**
     * Starts the VPN service and shows a toast when it could not be started.
     */
    private fun startVpnService() {
        // tryStart can report failure by returning false or by throwing IllegalStateException;
        // both lead to the same toast.
        val started = try { VpnStarter.tryStart(this) } catch (e: IllegalStateException) {
            Logger.warn(e, "startVpnService refused")
            false
        }
        if (!started) {
            Toast.makeText(applicationContext, R.string.vpn_start_failed, Toast.LENGTH_LONG).show()
        }
    }
}
