/*
 * Stands in for Jetpack WindowManager's WindowMetricsCompatHelper (internal in the library, which
 * is not in the build): reached as WindowMetricsCompatHelper.getInstance(), it gives the current
 * window's bounds and density as window.WindowMetrics.
 */
package androidx.window.layout.util

import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.view.WindowManager
import window.WindowMetrics

class WindowMetricsCompatHelper private constructor() {
    @Suppress("DEPRECATION")
    fun currentWindowMetrics(context: Context, densityCompatHelper: DensityCompatHelper): WindowMetrics {
        val wm = context.getSystemService(WindowManager::class.java)
        val bounds = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            wm.currentWindowMetrics.bounds
        } else {
            val size = Point().also { wm.defaultDisplay.getRealSize(it) }
            Rect(0, 0, size.x, size.y)
        }
        return WindowMetrics(bounds, densityCompatHelper.density(context))
    }

    companion object {
        private val instance = WindowMetricsCompatHelper()

        fun getInstance(): WindowMetricsCompatHelper = instance
    }
}
