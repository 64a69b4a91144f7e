/* Stands in for Compose UI's FontWeight under a minified name: y = its companion, d() = Bold. */
package b5

import androidx.compose.ui.text.font.FontWeight

object a0_2 {
    @JvmField val y = Companion

    object Companion {
        fun d(): FontWeight = FontWeight.Bold
    }
}
