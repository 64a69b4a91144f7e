/*
 * Readies the engine's home before a start: the data directory and the controller secret that
 * the engine and the app's controller client share.
 */
package app.network

import android.content.Context
import app.data.SecretStore

object EngineHome {
    fun prepare(context: Context) {
        DataPaths.dataDir(context)
        SecretStore.getInstance().load()
    }
}
