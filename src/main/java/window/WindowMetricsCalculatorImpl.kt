/*
 * Provides the default calculator. Each call returns whatever p_2.a.a().a gives for the context
 * and the density helper, which is fixed at construction and defaults to k_2.a.a().
 */
package window

import android.content.Context
import i6.g1_2
import v8.k_2
import v8.p_2

internal class WindowMetricsCalculatorImpl(
    private val densityCompatHelper: k_2 = k_2.a.a()
) : WindowMetricsCalculator {

    private val windowTypes = arrayListOf(
        g1_2.s_2.h(),
        g1_2.s_2.g(),
        g1_2.s_2.b(),
        g1_2.s_2.d(),
        g1_2.s_2.j(),
        g1_2.s_2.f(),
        g1_2.s_2.k(),
        g1_2.s_2.c()
    )

    override fun computeCurrentWindowMetrics(context: Context): WindowMetrics {
        return p_2.a.a().a(context, densityCompatHelper)
    }
}
