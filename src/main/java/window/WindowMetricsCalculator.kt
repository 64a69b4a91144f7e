/*
 * Declares how window metrics are computed for a Context and hands out the shared calculator.
 * Callers use getCalculator(), which passes one process-wide WindowMetricsCalculatorImpl through
 * the decorator on every call. With the default identity decorator, they all get that same
 * instance.
 */
package window

import android.content.Context

/**
 * Implementations must override computeCurrentWindowMetrics, because the default body throws
 * NotImplementedError.
 */
public interface WindowMetricsCalculator {
    /**
     * Computes the current window metrics at this point in time.
     *
     * @param context the Activity or Context corresponding to a visual UI
     */
    public fun computeCurrentWindowMetrics(context: Context): WindowMetrics
            = throw NotImplementedError("Must override computeCurrentWindowMetrics(context) and provide an implementation.")

    public companion object {
        private val defaultCalculator = WindowMetricsCalculatorImpl()

        // Wraps the default calculator; identity by default.
        private var decorator: (WindowMetricsCalculator) -> WindowMetricsCalculator = { it }

        /**
         * The getter for fetching the [WindowMetricsCalculator] to use.
         *
         * @return the default [WindowMetricsCalculator] passed through the decorator
         */
        public fun getCalculator(): WindowMetricsCalculator {
            return decorator(defaultCalculator)
        }
    }
}
