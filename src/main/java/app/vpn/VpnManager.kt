/*
 * The app's way to start and stop the VPN: start hands on to VpnStarter once consent is given,
 * stop sends the one CLOSE broadcast that the service listens for.
 */
package app.vpn

import android.content.Context
import android.content.Intent
import control.VpnStarter
import io.github.evrolix.meow.bg.VpnServiceState

class VpnManager private constructor() {
    /** False without VPN consent; the caller asks for it first. */
    fun start(context: Context): Boolean = VpnStarter.tryStart(context)

    fun stop(context: Context) {
        context.sendBroadcast(Intent(VpnServiceState.ACTION_CLOSE).setPackage(context.packageName))
    }

    companion object {
        private val instance = VpnManager()

        fun getInstance(): VpnManager = instance
    }
}
