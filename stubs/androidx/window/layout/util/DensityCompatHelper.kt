/*
 * Stands in for Jetpack WindowManager's DensityCompatHelper (internal in the library, which is not
 * in the build): reached as DensityCompatHelper.getInstance(), it gives a context's density.
 */
package androidx.window.layout.util

import android.content.Context

class DensityCompatHelper private constructor() {
    fun density(context: Context): Float = context.resources.displayMetrics.density

    companion object {
        private val instance = DensityCompatHelper()

        fun getInstance(): DensityCompatHelper = instance
    }
}
