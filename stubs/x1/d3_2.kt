/* Stands in for Compose foundation-layout's size modifiers (SizeKt) under a minified name. */
package x1

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

object d3_2 {
    @JvmStatic @JvmName("p") fun p(modifier: Modifier, size: Dp): Modifier = modifier.size(size)
    @JvmStatic @JvmName("u") fun u(modifier: Modifier, width: Dp): Modifier = modifier.width(width)

    /** fillMaxSize in its compiled form with defaults: bit 0 of `default` leaves the fraction at 1. */
    @JvmStatic
    fun f(modifier: Modifier, fraction: Float, default: Int, marker: Any?): Modifier =
        modifier.fillMaxSize(if (default and 1 != 0) 1f else fraction)
}
