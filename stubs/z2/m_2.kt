/* Stands in for the Compose runtime's Composables helpers under a minified name. */
package z2

import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi

object m_2 {
    /** The current compound key hash (currentCompositeKeyHash). */
    @OptIn(InternalComposeApi::class)
    @JvmStatic fun b(composer: Composer, changed: Int): Int = composer.compoundKeyHash

    /** The failure when a node is emitted into a composition without a node applier. */
    @JvmStatic fun d(): Nothing = throw IllegalStateException("Invalid applier")
}
