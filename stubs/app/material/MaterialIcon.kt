/* Stands in for Material 3 Icon (IconKt) in its compiled form. */
package app.material

import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import app.composer.runComposable

/**
 * Ignores the changed flags, which the compiled Icon uses to skip unchanged calls.
 */
object MaterialIcon {
    fun icon(
        imageVector: ImageVector, contentDescription: String?, modifier: Modifier?, tint: Any,
        composer: Composer, changed: Int, default: Int,
    ) {
        val m = if (default and 4 == 0 && modifier != null) modifier else Modifier
        runComposable(composer) {
            Icon(imageVector, contentDescription, m, if (default and 8 == 0) tint.toColor() else LocalContentColor.current)
        }
    }
}
