/*
 * Stands in for the Compose runtime's Composer under its minified name: it holds the real composer
 * and gives the short member names the prebuilt lambdas call. The adapters take either form.
 */
package z2

import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.CompositionLocalMap

class r_2 private constructor(val c: Composer) {
    fun C(parametersChanged: Boolean, flags: Int): Boolean = c.shouldExecute(parametersChanged, flags)
    fun A() = c.skipToGroupEnd()
    fun G(): CompositionLocalMap = c.currentCompositionLocalMap
    fun I() = c.useNode()
    fun <T> J(factory: () -> T) = c.createNode(factory)
    fun R() = c.endNode()
    fun n(): Boolean = c.inserting
    fun t() = c.startReusableNode()
    fun v(): Applier<*>? = c.applier

    companion object {
        fun of(composer: Composer): r_2 = r_2(composer)
    }
}

/** The real composer behind a composer or an [r_2]. */
fun Any.asComposer(): Composer = (this as? r_2)?.c ?: this as Composer

/**
 * Runs [content] in [composer] from code that holds the composer itself (the compiled form of a
 * composable call).
 */
@Suppress("UNCHECKED_CAST")
fun runComposable(composer: Any, content: @Composable () -> Unit) {
    (content as (Composer, Int) -> Unit)(composer.asComposer(), 0)
}
