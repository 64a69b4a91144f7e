/*
 * Suspending call that fetches a Drawable from PerAppViewModel.icon for the given string key.
 */
package app.ui

import android.graphics.drawable.Drawable
import perappui.PerAppViewModel

internal class AppIconAction(
    private val receiver: PerAppViewModel,
) {
    suspend operator fun invoke(packageName: String): Drawable =
        receiver.icon(packageName)
}
