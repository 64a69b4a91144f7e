/*
 * Stands in for the Compose runtime's composableLambdaInstance where the lambda takes a scope
 * receiver. The real one returns one object for every arity, and a Kotlin cast to a
 * three-argument function type takes that object for a two-argument function and fails; this
 * one hands the same lambda on as a three-argument function only.
 */
package app.lambdas

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda

object ComposableLambdas {
    fun composableLambdaInstance(key: Int, tracked: Boolean, block: Any): Any {
        val lambda: ComposableLambda = androidx.compose.runtime.internal.composableLambdaInstance(key, tracked, block)
        return { scope: Any?, composer: Composer, changed: Int -> lambda(scope, composer, changed) }
    }
}
