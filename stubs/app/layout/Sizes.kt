/*
 * Stands in for Compose foundation-layout's size modifier (SizeKt) for Java callers, which cannot
 * name its compiled form.
 */
package app.layout

import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

object Sizes {
    @JvmStatic @JvmName("size") fun size(modifier: Modifier, size: Dp): Modifier = modifier.size(size)
}
