/*
 * Forwards an icon lookup to InstalledAppsRepository.icon and returns its nullable Drawable.
 */
package app.ui

import android.graphics.drawable.Drawable
import app.repo.InstalledAppsRepository

internal class IconLoaderRef(private val target: InstalledAppsRepository) {
    /**
     * This is a suspend operator rather than a function type, so it can only be called from a
     * coroutine.
     */
    suspend operator fun invoke(packageName: String): Drawable? = target.loadIcon(packageName)
}
