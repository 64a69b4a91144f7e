/*
 * Holds four content lambdas, each built once when the object initializes, passed to
 * composableLambdaInstance with a fixed integer key and false, then cast back to its lambda type.
 * Each lambda follows one pattern: the Boolean from composer.shouldExecute selects between emitting
 * content and calling composer.skipToGroupEnd. The content is wrapped by a traceEventStart call,
 * which carries the same key and a trace string, and a closing traceEventEnd call, both gated on
 * isTraceInProgress. Lambdas taking a RowScope test changed against 0x11, and composer-only ones
 * test it against 3.
 */
package app.subscribe

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import app.lambdas.ComposableLambdas
import app.layout.Spacers
import app.material.MaterialIcon
import app.material.MaterialText
import app.resources.StringResources

import res.Strings

/** Composable lambda singletons used by the subscription scan screen. */
object SubscriptionScanComposables {

    /**
     * changed = 16 gives 16 and 0x11 = 16, so the guard fails and the else branch runs, while
     * changed = 0 or 1 passes; the RowScope scope is never read.
     */
    val textButtonContent: (RowScope, Composer, Int) -> Unit = ComposableLambdas.composableLambdaInstance(
        629422066, false,
        { scope: RowScope, composer: Composer, changed: Int ->
            if (composer.shouldExecute(changed and 0x11 != 16, changed and 1)) {
                // traceEventStart here and traceEventEnd below share the same isTraceInProgress
                // gate, keeping them paired around the content.
                if (isTraceInProgress()) {
                    traceEventStart(
                        629422066,
                        changed,
                        -1,
                        "io.github.exampledev.meow.ui.screens.subscribe.ComposableSingletons\$SubscriptionScanActivityKt.lambda\$629422066.<anonymous> " +
                            "(SubscriptionScanActivity.kt:275)",
                    )
                }
                // The label text is looked up from Strings.textButtonLabel through stringResource
                // with this composer, and the other arguments are fixed nulls, zeros and false.
                MaterialText.text(StringResources.stringResource(Strings.textButtonLabel, composer, 0), null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142)
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                // Taken when the guard fails, so nothing is emitted on this pass.
                composer.skipToGroupEnd()
            }
        },
    ) as (RowScope, Composer, Int) -> Unit

    /**
     * The guard masks changed with 3, so changed = 2 or 6 gives 2 and fails, while 0 or 1 passes.
     */
    val outlinedButtonContent: (Composer, Int) -> Unit = composableLambdaInstance(
        -176014448, false,
        { composer: Composer, changed: Int ->
            if (composer.shouldExecute(changed and 3 != 2, changed and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -176014448,
                        changed,
                        -1,
                        "io.github.exampledev.meow.ui.screens.subscribe.ComposableSingletons\$SubscriptionScanActivityKt.lambda\$-176014448.<anonymous> " +
                            "(SubscriptionScanActivity.kt:289)",
                    )
                }
                // Icons.AutoMirrored.Filled.ArrowBack is passed together with text looked up from
                // Strings.iconDescription and Color.White as the fourth argument.
                MaterialIcon.icon(Icons.AutoMirrored.Filled.ArrowBack, StringResources.stringResource(Strings.iconDescription, composer, 0), null, Color.White, composer, 3072, 4)
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        },
    ) as (Composer, Int) -> Unit

    /**
     * Uses the same guard as textButtonContent, but emits three calls in order: Icon, Spacer,
     * then the label.
     */
    val filledTonalButtonContent: (RowScope, Composer, Int) -> Unit = ComposableLambdas.composableLambdaInstance(
        -697571242, false,
        { scope: RowScope, composer: Composer, changed: Int ->
            if (composer.shouldExecute(changed and 0x11 != 16, changed and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -697571242,
                        changed,
                        -1,
                        "io.github.exampledev.meow.ui.screens.subscribe.ComposableSingletons\$SubscriptionScanActivityKt.lambda\$-697571242.<anonymous> " +
                            "(SubscriptionScanActivity.kt:330)",
                    )
                }
                // The third argument combines Modifier with 18.dp through size.
                MaterialIcon.icon(Icons.Filled.PhotoLibrary, null, Modifier.size(18.dp), 0L, composer, 432, 8)
                // It sits between the Icon call and the label, so reordering these lines changes
                // the order of what is emitted.
                Spacers.spacer(Modifier.width(8.dp), composer, 6)
                MaterialText.text(StringResources.stringResource(Strings.tonalButtonLabel, composer, 0), null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142)
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        },
    ) as (RowScope, Composer, Int) -> Unit

    /**
     * Uses the same guard as outlinedButtonContent, but nothing is emitted between the
     * traceEventStart and traceEventEnd calls, so even a passing guard produces no content.
     */
    val placeholderContent: (Composer, Int) -> Unit = composableLambdaInstance(
        1104823348, false,
        { composer: Composer, changed: Int ->
            if (composer.shouldExecute(changed and 3 != 2, changed and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        1104823348,
                        changed,
                        -1,
                        "io.github.exampledev.meow.ui.screens.subscribe.ComposableSingletons\$SubscriptionScanActivityKt.lambda\$1104823348.<anonymous> " +
                            "(SubscriptionScanActivity.kt:404)",
                    )
                }
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        },
    ) as (Composer, Int) -> Unit
}
