/*
 * Runs a composable from code that holds the composer itself (the compiled form of a composable
 * call); the adapters for compiled composables (material, layout, resources) go through it.
 */
package app.composer

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

@Suppress("UNCHECKED_CAST")
fun runComposable(composer: Composer, content: @Composable () -> Unit) {
    (content as (Composer, Int) -> Unit)(composer, 0)
}
