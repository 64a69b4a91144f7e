/*
 * Stands in for the Compose runtime's composableLambdaInstance under a minified name. The prebuilt
 * lambdas take the minified composer (z2.r_2); the real composer is wrapped on the way in, and the
 * result is a two-argument function (a p_2 for Java) or, for a block with a scope, a three-argument one.
 */
@file:OptIn(ComposeCompilerApi::class)

package h3

import androidx.compose.runtime.ComposeCompilerApi
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambdaInstance
import gg.p_2
import z2.r_2
import z2.asComposer

@Suppress("UNCHECKED_CAST")
object n_2 {
    @JvmStatic
    fun b(key: Int, tracked: Boolean, block: Any): Any =
        if (block is Function3<*, *, *, *>) {
            Lambda3(composableLambdaInstance(key, tracked) { scope: Any?, c: Composer, changed: Int ->
                (block as (Any?, Any?, Int) -> Any?)(scope, r_2.of(c), changed)
            })
        } else {
            Lambda2(composableLambdaInstance(key, tracked) { c: Composer, changed: Int ->
                (block as (Any?, Int) -> Any?)(r_2.of(c), changed)
            })
        }

    /** A two-argument (composer, changed) lambda, also callable from Java as a p_2. */
    class Lambda2(private val impl: ComposableLambda) : p_2<Any?, Any?, Any?> {
        override fun invoke(c: Any?, changed: Any?): Any? = impl.invoke(c!!.asComposer(), changed as Int)
    }

    /** A lambda with a scope receiver: (scope, composer, changed). */
    class Lambda3(private val impl: ComposableLambda) : (Any?, Any?, Any?) -> Any? {
        override fun invoke(scope: Any?, c: Any?, changed: Any?): Any? =
            impl.invoke(scope, c!!.asComposer(), changed as Int)
    }
}
