/*
 * Binds to the VPN service and forwards its remote callbacks to one local listener. When the
 * binding arrives, the connection registers itself with the service, optionally with polling, and
 * reports the current state. disconnect detaches and unbinds. An unexpected drop reports Stopped
 * and rebinds while a context is held. Query methods turn remote failures into null, a default or
 * an IOException.
 */
package app.vpn.client

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.RemoteException
import app.logging.Logger
import io.github.evrolix.meow.bg.VpnService
import io.github.evrolix.meow.bg.VpnServiceState
import java.io.IOException

private const val SERVICE_START = "com.example.meow.SERVICE"

/**
 * pollEnabled decides whether onServiceConnected also makes the interval registration.
 */
class VpnServiceConnection(private var pollEnabled: Boolean) :
    MeowServiceCallback.Stub(), ServiceConnection {

    interface Callback {
        fun onStateChanged(state: VpnServiceState.State, profileName: String, msg: String?)
        fun onTimeUpdated(time: Long)
        fun onTrafficUpdated(time: Long, stats: TrafficStats)
    }

    private var callback: Callback? = null
    /**
     * Non-null only between connect and disconnect; onServiceDisconnected checks it to decide
     * whether to rebind.
     */
    private var appContext: Context? = null

    /**
     * Read by the unsynchronized query methods, so it is volatile to let them see the latest
     * binding.
     */
    @Volatile
    private var mService: MeowService? = null

    private var registered = false
    private var bound = false

    override fun onStateChanged(state: Int, profileName: String?, msg: String?) {
        // The remote int is used as an ordinal into the State entries, so both sides must share
        // the same enum order.
        callback?.onStateChanged(VpnServiceState.State.entries[state], profileName ?: "", msg)
    }

    override fun onPing(time: Long) {
        callback?.onTimeUpdated(time)
    }

    override fun onTrafficUpdated(time: Long, stats: TrafficStats?) {
        if (stats != null) {
            callback?.onTrafficUpdated(time, stats)
        }
    }

    @Synchronized
    fun connect(context: Context, cb: Callback) {
        // The listener is replaced even when already bound, so a second connect only swaps the
        // callback.
        callback = cb
        if (bound) return
        appContext = context
        val intent = Intent(context, VpnService::class.java).setAction(SERVICE_START)
        // A refused bind is logged and leaves bound false instead of throwing.
        bound = try {
            context.bindService(intent, this, Context.BIND_AUTO_CREATE)
        } catch (e: SecurityException) {
            Logger.warn(e, "bindService refused")
            false
        }
    }

    @Synchronized
    fun disconnect(context: Context) {
        // Cleared first, so a disconnect reported later cannot trigger a rebind.
        appContext = null
        if (bound) {
            unregisterCallback()
            context.unbindService(this)
            bound = false
        }
        callback = null
        mService = null
    }

    private fun unregisterCallback() {
        // With no service there is nothing to detach; remote failures are ignored, and registered
        // is reset in every case.
        val s = mService ?: return
        if (registered) {
            try {
                s.detachCallback(this)
            } catch (_: RemoteException) {
            }
        }
        registered = false
    }

    fun cancelProbe(id: Long) {
        try {
            mService?.cancelProbe(id)
        } catch (_: RemoteException) {
        }
    }

    fun configJson(includeTraffic: Boolean): String? =
        try {
            mService?.getConfigJson(includeTraffic)
        } catch (_: RemoteException) {
            null
        }

    fun runProbe(id: Long, proxy: String, method: String, argument: String): String {
        // Every failure becomes an IOException: no binding, a null answer, or a remote that has
        // gone away.
        val s = mService ?: throw IOException("the VPN service is not bound")
        return try {
            s.runProbe(id, proxy, method, argument) ?: throw IOException("the VPN service gave no answer")
        } catch (e: RemoteException) {
            throw IOException("the VPN service went away", e)
        }
    }

    fun getSessionStats(): SessionStats? = try {
        mService?.getSessionStats()
    } catch (_: RemoteException) {
        null
    }

    fun currentState(): VpnServiceState.State = try {
        // With no service the index is 0; any error, including an index out of range, falls back
        // to Idle.
        val idx = mService?.getState() ?: 0
        VpnServiceState.State.entries[idx]
    } catch (_: Exception) {
        VpnServiceState.State.Idle
    }

    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        val s = MeowService.Stub.asInterface(binder)
        if (s == null) return
        mService = s
        try {
            s.registerCallback(this)
            // Set only after the remote registration succeeds, so unregisterCallback detaches only
            // what was attached.
            registered = true
            if (pollEnabled) {
                s.registerCallbackWithInterval(this, 1000L)
            }
        } catch (e: RemoteException) {
            Logger.error(e)
        }
        // Reported after registration, so the listener starts from the service's current state and
        // profile name.
        val profileName = try {
            s.getProfileName()
        } catch (_: RemoteException) {
            null
        }
        callback?.onStateChanged(currentState(), profileName ?: "", null)
    }

    @Synchronized
    override fun onServiceDisconnected(name: ComponentName?) {
        registered = false
        mService = null
        bound = false
        callback?.onStateChanged(VpnServiceState.State.Stopped, "", null)
        // Rebind right away while a context is still attached
        appContext?.let { ctx ->
            val intent = Intent(ctx, VpnService::class.java).setAction(SERVICE_START)
            bound = try {
                ctx.bindService(intent, this, Context.BIND_AUTO_CREATE)
            } catch (e: SecurityException) {
                Logger.warn(e, "bindService refused")
                false
            }
        }
    }
}
