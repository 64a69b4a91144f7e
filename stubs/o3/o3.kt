/*
 * Stands in for Compose UI names under minified names: m_2 = Modifier (a_5 the empty Modifier),
 * e_2 = Alignment (a its companion, e() = Center), k_2 = materializing a modifier for a node.
 */
package o3

import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.materialize

object m_2 {
    @JvmField val a_5: Modifier = Modifier
}

object e_2 {
    @JvmField val a = Companion

    object Companion {
        fun e(): Alignment = Alignment.Center
    }
}

object k_2 {
    @JvmStatic fun e(composer: Composer, modifier: Modifier): Modifier = composer.materialize(modifier)
}
