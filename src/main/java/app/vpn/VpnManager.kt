/*
 * The app's way to start and stop the VPN: start hands on to VpnStarter once consent is given,
 * stop sends the one CLOSE broadcast that the service listens for.
 */
package app.vpn

import android.content.Context
import app.core.AppGraph
import control.VpnStarter

class VpnManager private constructor() {
    /** False without VPN consent; the caller asks for it first. */
    fun start(context: Context): Boolean = VpnStarter.tryStart(context)

    fun stop(context: Context) = AppGraph.vpnStateRepository.sendCloseBroadcast(context)

    companion object {
        private val instance = VpnManager()

        fun getInstance(): VpnManager = instance
    }
}
