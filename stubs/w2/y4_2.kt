/*
 * Stands in for Material 3's indeterminate CircularProgressIndicator (ProgressIndicatorKt) under
 * a minified name, in its compiled form; the callers give the modifier and at most the stroke width.
 */
package w2

import androidx.compose.runtime.Composer
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ProgressIndicatorDefaults
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import app.composer.runComposable

object y4_2 {
    @JvmStatic
    @JvmName("i")
    fun i(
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
    @JvmName("iFloat")
    fun i(
        modifier: Modifier?, color: Long, strokeWidth: Float, trackColor: Long, strokeCap: Int, gapSize: Float,
        composer: Composer, changed: Int, default: Int,
    ) = i(modifier, color, Dp(strokeWidth), trackColor, strokeCap, gapSize, composer, changed, default)
}
