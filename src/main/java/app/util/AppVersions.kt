/*
 * Builds two version strings for display, working off the main thread: the installed package's
 * version name with its numeric code, and the version reported by the native core. Each lookup
 * fails on its own to an empty string, so one failing half never hides the other.
 */
package app.util

import android.content.Context
import android.content.pm.PackageInfo
import android.os.Build
import io.github.evrolix.meow.core.MeowCore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AppVersions(private val context: Context) {

    @Suppress("DEPRECATION")
    private fun getVersionCode(info: PackageInfo): Long =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            info.longVersionCode
        } else {
            info.versionCode.toLong()
        }

    /**
     * Reads the installed app version (`"name (code)"`) and the native core
     * version from [MeowCore.nativeVersion] as `Pair(appVersion, coreVersion)`.
     * Either half is an empty string when it can't be read.
     */
    suspend fun read(): Pair<String, String> =
        withContext(Dispatchers.IO) {
            val app =
                try {
                    val info = context.packageManager.getPackageInfo(
                        context.packageName,
                        0,
                    )
                    info.versionName + " (" + getVersionCode(info) + ")"
                } catch (_: Exception) {
                    ""
                }
            val core =
                try {
                    // Catching Throwable rather than Exception means errors from the native call,
                    // not just exceptions, also become "".
                    MeowCore.nativeVersion()
                } catch (_: Throwable) {
                    ""
                }
            app to core
        }
}
