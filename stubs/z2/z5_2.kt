/*
 * Stands in for the Compose runtime's Updater (node property setters) under a minified name. An
 * Updater is its composer; b gives it, and c, d and f hand on to Updater.set and reconcile.
 */
package z2

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater

object z5_2 {
    @JvmStatic fun b(composer: Composer): Composer = composer
    @JvmStatic fun <T> c(updater: Composer, value: Int, block: T.(Int) -> Unit) = Updater<T>(updater).set(value, block)
    @JvmStatic fun <T> d(updater: Composer, block: T.() -> Unit) = Updater<T>(updater).reconcile(block)
    @JvmStatic fun <T, V> f(updater: Composer, value: V, block: T.(V) -> Unit) = Updater<T>(updater).set(value, block)
}
