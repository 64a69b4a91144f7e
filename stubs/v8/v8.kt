/*
 * Stand in for Jetpack WindowManager's DensityCompatHelper (k_2) and WindowMetricsCompatHelper (p_2)
 * under minified names (the library is not in the build): each is reached as X.a.a(); k_2 gives a
 * context's density, p_2 the current window's bounds and density as window.WindowMetrics.
 */
package v8

import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.view.WindowManager
import window.WindowMetrics

class k_2 private constructor() {
    fun density(context: Context): Float = context.resources.displayMetrics.density

    companion object a {
        private val instance = k_2()

        fun a(): k_2 = instance
    }
}

class p_2 private constructor() {
    @Suppress("DEPRECATION")
    fun a(context: Context, densityCompatHelper: k_2): WindowMetrics {
        val wm = context.getSystemService(WindowManager::class.java)
        val bounds = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            wm.currentWindowMetrics.bounds
        } else {
            val size = Point().also { wm.defaultDisplay.getRealSize(it) }
            Rect(0, 0, size.x, size.y)
        }
        return WindowMetrics(bounds, densityCompatHelper.density(context))
    }

    companion object a {
        private val instance = p_2()

        fun a(): p_2 = instance
    }
}
