/*
 * Suspending lookup that returns the drawable InstalledAppsRepository.icon gives for a string key.
 */
package app.ui

import android.graphics.drawable.Drawable
import app.repo.InstalledAppsRepository

internal class AppIconLoader(private val receiver: InstalledAppsRepository) {
    suspend operator fun invoke(packageName: String): Drawable? = receiver.loadIcon(packageName)
}
