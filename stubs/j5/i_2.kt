/* Stands in for Compose's Dp construction (`n.dp`) under a minified name. */
package j5

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object i_2 {
    @JvmStatic @JvmName("r") fun r(value: Int): Dp = value.dp
}
