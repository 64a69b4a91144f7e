/* Stands in for the Compose runtime's composableLambdaInstance under a readable name. */
@file:OptIn(ComposeCompilerApi::class)

package app.lambdas

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.ComposeCompilerApi
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

@Suppress("UNCHECKED_CAST")
object ComposableLambdas {
    fun composableLambdaInstance(key: Int, tracked: Boolean, block: (Composer, Int) -> Unit): (Composer, Int) -> Unit =
        h3.n_2.Lambda2(composableLambdaInstance(key, tracked, block as Any)) as (Composer, Int) -> Unit

    fun composableLambdaInstance(
        key: Int,
        tracked: Boolean,
        block: (RowScope, Composer, Int) -> Unit,
    ): RowScope.(Composer, Int) -> Unit =
        h3.n_2.Lambda3(composableLambdaInstance(key, tracked, block as Any)) as RowScope.(Composer, Int) -> Unit
}
