/*
 * Provides the default calculator. Each call returns whatever
 * WindowMetricsCompatHelper.getInstance().currentWindowMetrics gives for the context and the
 * density helper, which is fixed at construction and defaults to DensityCompatHelper.getInstance().
 */
package window

import android.content.Context
import androidx.core.view.WindowInsetsCompat
import androidx.window.layout.util.DensityCompatHelper
import androidx.window.layout.util.WindowMetricsCompatHelper

internal class WindowMetricsCalculatorImpl(
    private val densityCompatHelper: DensityCompatHelper = DensityCompatHelper.getInstance()
) : WindowMetricsCalculator {

    private val windowTypes = arrayListOf(
        WindowInsetsCompat.Type.statusBars(),
        WindowInsetsCompat.Type.navigationBars(),
        WindowInsetsCompat.Type.captionBar(),
        WindowInsetsCompat.Type.ime(),
        WindowInsetsCompat.Type.systemGestures(),
        WindowInsetsCompat.Type.mandatorySystemGestures(),
        WindowInsetsCompat.Type.tappableElement(),
        WindowInsetsCompat.Type.displayCutout()
    )

    override fun computeCurrentWindowMetrics(context: Context): WindowMetrics {
        return WindowMetricsCompatHelper.getInstance().currentWindowMetrics(context, densityCompatHelper)
    }
}
