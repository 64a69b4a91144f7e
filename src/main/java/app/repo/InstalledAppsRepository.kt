/*
 * Reads the device's installed apps through PackageManager on the IO dispatcher, to list them,
 * collect package names and look up icons and labels. Every PackageManager call is wrapped, so a
 * failure gives an empty list, null or the package name instead of throwing. Applications become
 * InstalledApp values sorted by label, ignoring case. The package-name set comes from a separate
 * package query that uses wider match flags.
 */
package app.repo

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Build
import app.logging.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class InstalledAppsRepository(private val context: Context) {

    suspend fun loadInstalledApps(): List<InstalledApp> = withContext(Dispatchers.IO) {
        val packages = try {
            packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
        } catch (exception: Exception) {
            Logger.warn(exception, "installed-app enumeration failed")
            // Any enumeration failure returns an empty list from the whole block, never a partial
            // result.
            return@withContext emptyList()
        }
        // sortedWith is stable, so labels that differ only in case keep their enumeration order.
        packages.map(::toInstalledApp).sortedWith(LabelComparator)
    }

    suspend fun loadInstalledPackageNames(): Set<String> = withContext(Dispatchers.IO) {
        // A HashSet makes later membership checks by package name constant time.
        getInstalledPackages().asSequence().map(PackageInfo::packageName).toHashSet()
    }

    suspend fun loadIcon(packageName: String): Drawable? = withContext(Dispatchers.IO) {
        try {
            // A missing package or any other exception gives null, not a default icon.
            packageManager.getApplicationIcon(packageName)
        } catch (exception: Exception) {
            null
        }
    }

    suspend fun loadLabel(packageName: String): String? = withContext(Dispatchers.IO) {
        try {
            // API 33 added the ApplicationInfoFlags overload; older releases take int flags.
            val info = if (Build.VERSION.SDK_INT >= 33) {
                packageManager.getApplicationInfo(packageName, PackageManager.ApplicationInfoFlags.of(0L))
            } else {
                packageManager.getApplicationInfo(packageName, 0)
            }
            packageManager.getApplicationLabel(info).toString()
        } catch (exception: Exception) {
            null
        }
    }

    private fun getInstalledPackages(): List<PackageInfo> {
        // GET_META_DATA plus the disabled-component match flags; API 35+ also matches archived packages
        val flags = if (Build.VERSION.SDK_INT >= 35) {
            4295000704L
        } else {
            33408L
        }
        return try {
            if (Build.VERSION.SDK_INT >= 33) {
                packageManager.getInstalledPackages(PackageManager.PackageInfoFlags.of(flags))
            } else {
                // Only reached below API 33, where flags is 33408, which fits in an Int, so the
                // narrowing loses nothing.
                @Suppress("DEPRECATION")
                packageManager.getInstalledPackages(flags.toInt())
            }
        } catch (exception: Exception) {
            Logger.warn(exception, "installed-package census failed")
            emptyList()
        }
    }

    private fun toInstalledApp(info: ApplicationInfo): InstalledApp {
        val label = try {
            packageManager.getApplicationLabel(info).toString()
        } catch (exception: Exception) {
            // An unreadable label falls back to the package name, so sorting still has a key.
            info.packageName
        }
        return InstalledApp(
            packageName = info.packageName,
            label = label,
            isSystem = (info.flags and ApplicationInfo.FLAG_SYSTEM) != 0,
        )
    }

    /**
     * Read from the context on every access rather than cached.
     */
    private val packageManager: PackageManager get() = context.packageManager

    private object LabelComparator : Comparator<InstalledApp> {
        /**
         * Lowercasing both labels puts "apple" before "Banana", though raw code order would put
         * 'B' first.
         */
        override fun compare(first: InstalledApp, second: InstalledApp): Int =
            first.label.lowercase().compareTo(second.label.lowercase())
    }
}
