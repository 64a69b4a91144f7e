/*
 * Stands in for Material 3's indeterminate CircularProgressIndicator (ProgressIndicatorKt) in its
 * compiled form; the callers give the modifier and at most the stroke width.
 */
package app.material

import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ProgressIndicatorDefaults
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import app.composer.runComposable

object MaterialProgress {
    @JvmStatic
    @JvmName("circularProgressIndicator")
    fun circularProgressIndicator(
        modifier: Modifier?, color: Long, strokeWidth: Dp, trackColor: Long, strokeCap: Int, gapSize: Float,
        composer: Composer, changed: Int, default: Int,
    ) {
        val m = if (default and 1 == 0 && modifier != null) modifier else Modifier
        runComposable(composer) {
            CircularProgressIndicator(
                modifier = m,
                color = if (default and 2 == 0) color.toColor() else ProgressIndicatorDefaults.circularColor,
                strokeWidth = if (default and 4 == 0) strokeWidth else ProgressIndicatorDefaults.CircularStrokeWidth,
            )
        }
    }

    /** The same call with the stroke width as a plain number of dp. */
    @JvmName("circularProgressIndicatorFloat")
    fun circularProgressIndicator(
        modifier: Modifier?, color: Long, strokeWidth: Float, trackColor: Long, strokeCap: Int, gapSize: Float,
        composer: Composer, changed: Int, default: Int,
    ) = circularProgressIndicator(modifier, color, Dp(strokeWidth), trackColor, strokeCap, gapSize, composer, changed, default)
}
