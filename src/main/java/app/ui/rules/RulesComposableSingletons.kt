/*
 * Holds two reusable composable lambdas, each showing one string resource as a Material text
 * label, one with a RowScope receiver and one plain. Each lambda is built once through
 * composableLambdaInstance under a fixed key. On every call it asks the composer whether the body
 * must run; if so it reads the string and draws it with every other argument null, zero or false,
 * bracketed by trace events while tracing is on, and otherwise it skips to the group's end.
 */
package app.ui.rules

import app.core.RStringIds
import androidx.compose.runtime.internal.composableLambdaInstance
import app.lambdas.ComposableLambdas
import app.resources.StringResources
import app.material.MaterialText
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.Composer

@Suppress("UNCHECKED_CAST")
internal object RulesComposableSingletons {
    // Content of a TextButton: a single text label
    val textButtonContent: RowScope.(Composer, Int) -> Unit = ComposableLambdas.composableLambdaInstance(1379147620, false) { _: RowScope, composer: Composer, changed: Int ->
        if (composer.shouldExecute((changed and 17) != 16, changed and 1)) {
            // Pairs with the traceEventEnd after the text; both are gated on isTraceInProgress.
            if (isTraceInProgress()) {
                traceEventStart(1379147620, changed, -1, "io.github.evrolix.meow.ui.screens.rules.ComposableSingletons\$RulesScreenKt.lambda$1379147620.<anonymous> (RulesScreen.kt:147)")
            }

            MaterialText.text(
                StringResources.stringResource(RStringIds.textButtonLabel, composer, 0),
                null,
                0L,
                null,
                0L,
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                null,
                composer,
                0,
                0,
                262142,
            )

            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Reached when the composer reports the body need not run, so nothing is drawn and the
            // group is passed over.
            composer.skipToGroupEnd()
        }
    } as RowScope.(Composer, Int) -> Unit

    /**
     * Same body as textButtonContent but with no receiver, its own key, textLabel instead of
     * textButtonLabel, and a different mask in the shouldExecute test.
     */
    val textContent: (Composer, Int) -> Unit = composableLambdaInstance(-528792532, false) { composer: Composer, changed: Int ->
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(-528792532, changed, -1, "io.github.evrolix.meow.ui.screens.rules.ComposableSingletons\$RulesScreenKt.lambda$-528792532.<anonymous> (RulesScreen.kt:122)")
            }

            MaterialText.text(
                StringResources.stringResource(RStringIds.textLabel, composer, 0),
                null,
                0L,
                null,
                0L,
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                null,
                composer,
                0,
                0,
                262142,
            )

            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    } as (Composer, Int) -> Unit
}
