/*
 * Provides the default calculator. Each call returns whatever p_2.a.a().a gives for the context
 * and the density helper, which is fixed at construction and defaults to k_2.a.a().
 */
package window

import android.content.Context
import androidx.core.view.WindowInsetsCompat
import v8.k_2
import v8.p_2

internal class WindowMetricsCalculatorImpl(
    private val densityCompatHelper: k_2 = k_2.a.a()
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
        return p_2.a.a().a(context, densityCompatHelper)
    }
}
