/*
 * Starts the VPN service once the VPN consent is in hand. A start from the background may be
 * refused by the system with an IllegalStateException, which reaches the caller.
 */
package control

import android.content.Context
import android.content.Intent
import android.net.VpnService

object VpnStarter {
    /** False without consent or when the service could not be found; true once it is started. */
    fun tryStart(context: Context): Boolean {
        if (VpnService.prepare(context) != null) return false
        val intent = Intent(context, io.github.evrolix.meow.bg.VpnService::class.java)
        return context.startForegroundService(intent) != null
    }
}
