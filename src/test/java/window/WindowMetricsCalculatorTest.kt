/*
 * Builds an activity on a 360x640 dp xhdpi screen and checks the calculator's metrics. The density
 * is 2, so 360 dp gives 720 px wide and 640 dp gives 1280 px high, with the window filling the
 * screen from the origin.
 */
package window

import android.app.Activity
import android.graphics.Rect
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The shared calculator gives an activity's window bounds and density. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class WindowMetricsCalculatorTest {
    @Test
    fun metricsOfAnActivityWindow() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val metrics = WindowMetricsCalculator.getCalculator().computeCurrentWindowMetrics(activity)
        assertEquals(Rect(0, 0, 720, 1280), metrics.bounds)
        assertEquals(WindowMetrics(Rect(0, 0, 720, 1280), 2f), metrics)
    }
}
