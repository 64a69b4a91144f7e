/*
 * Holds ten prebuilt lambdas for the connections screen: the title, the menu icon, two menu
 * entries, two dialog messages and four dialog buttons. Each one is made once through
 * composableLambdaInstance with a fixed integer key and false, and is then cast to its function
 * type. The casts are unchecked, which is why the warning is suppressed. Every body follows one
 * pattern. A test on the changed bitmask goes to composer.shouldExecute and chooses between the
 * body and composer.skipToGroupEnd. The body is wrapped in traceEventStart and traceEventEnd calls
 * guarded by isTraceInProgress(), and its label comes from a Strings entry passed with the composer
 * to StringResources.stringResource.
 */
package app.connection.detail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import app.core.Strings
import app.lambdas.ComposableLambdas
import app.material.MaterialIcon
import app.material.MaterialText
import app.resources.StringResources
import ui.theme.getMeowColors

// Cached composable lambdas used by the connections screen.
@Suppress("UNCHECKED_CAST")
object ConnectionsScreenSingletons {
    /**
     * The key given to composableLambdaInstance is repeated as the first argument of
     * traceEventStart and inside its trace string; all three agree in every entry, so change them
     * together. The condition given to composer.shouldExecute is false only when the low two bits
     * of changed equal 2. For example, changed = 6 gives 6 and 3 = 2, so it is false, while changed
     * = 7 gives 3, so it is true.
     */
    val screenTitleText: (Composer, Int) -> Unit = composableLambdaInstance(
        629208775,
        false,
        { composer: Composer, changed: Int ->
            if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                // isTraceInProgress() is checked separately before traceEventStart and again before
                // traceEventEnd; no other code runs between the two pairs of calls.
                if (isTraceInProgress()) {
                    traceEventStart(
                        629208775,
                        changed,
                        -1,
                        "io.github.sampleuser.meow.ui.screens.connections.ComposableSingletons\$ConnectionsScreenKt.lambda\$629208775.<anonymous> (ConnectionsScreen.kt:177)"
                    )
                }
                // Among the plain text calls only the Strings entry changes; the other arguments,
                // including the trailing 0, 0, 262142, are the same.
                MaterialText.text(
                    StringResources.stringResource(Strings.connectionsTitle, composer, 0), null, 0L, null, 0L, null, null, null, 0L, null,
                    null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                // Taken when the composer.shouldExecute call returns false; the body and both trace
                // calls are skipped.
                composer.skipToGroupEnd()
            }
        }) as (Composer, Int) -> Unit

    /**
     * Same shape as the title entry, but its body calls Icon instead of Text.
     */
    val menuIcon: (Composer, Int) -> Unit = composableLambdaInstance(
        1403057054,
        false,
        { composer: Composer, changed: Int ->
            if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        1403057054,
                        changed,
                        -1,
                        "io.github.sampleuser.meow.ui.screens.connections.ComposableSingletons\$ConnectionsScreenKt.lambda\$1403057054.<anonymous> (ConnectionsScreen.kt:300)"
                    )
                }
                // Passes Icons.Filled.MoreVert first and the moreOptions string second,
                // ending with 0 and 12 instead of the text calls' trailing values.
                MaterialIcon.icon(Icons.Filled.MoreVert, StringResources.stringResource(Strings.moreOptions, composer, 0), null, 0L, composer, 0, 12)
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }) as (Composer, Int) -> Unit

    /**
     * The menu entry that leads to the close-all dialog; it shares its label with
     * closeAllConfirmButton.
     */
    val closeAllMenuText: (Composer, Int) -> Unit = composableLambdaInstance(
        -422422110,
        false,
        { composer: Composer, changed: Int ->
            if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -422422110,
                        changed,
                        -1,
                        "io.github.sampleuser.meow.ui.screens.connections.ComposableSingletons\$ConnectionsScreenKt.lambda\$-422422110.<anonymous> (ConnectionsScreen.kt:305)"
                    )
                }
                // Unlike the other text calls, this one passes getMeowColors(...).destructive in
                // the third slot where the others pass 0L, and it ends with 262138 rather than
                // 262142.
                MaterialText.text(
                    StringResources.stringResource(Strings.closeAll, composer, 0), null,
                    getMeowColors(MaterialTheme, composer, 0).destructive, null, 0L, null, null, null, 0L, null,
                    null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262138
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }) as (Composer, Int) -> Unit

    /**
     * The close-all dialog message, built the same way as the title.
     */
    val closeAllMessageText: (Composer, Int) -> Unit = composableLambdaInstance(
        -2137380873,
        false,
        { composer: Composer, changed: Int ->
            if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -2137380873,
                        changed,
                        -1,
                        "io.github.sampleuser.meow.ui.screens.connections.ComposableSingletons\$ConnectionsScreenKt.lambda\$-2137380873.<anonymous> (ConnectionsScreen.kt:323)"
                    )
                }
                // Only the closeAllMessage string differs from the title call.
                MaterialText.text(
                    StringResources.stringResource(Strings.closeAllMessage, composer, 0), null, 0L, null, 0L, null, null, null, 0L, null,
                    null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }) as (Composer, Int) -> Unit

    /**
     * The clear-history dialog message, matching closeAllMessageText apart from its string and
     * key.
     */
    val clearHistoryMessageText: (Composer, Int) -> Unit = composableLambdaInstance(
        215407958,
        false,
        { composer: Composer, changed: Int ->
            if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        215407958,
                        changed,
                        -1,
                        "io.github.sampleuser.meow.ui.screens.connections.ComposableSingletons\$ConnectionsScreenKt.lambda\$215407958.<anonymous> (ConnectionsScreen.kt:339)"
                    )
                }
                MaterialText.text(
                    StringResources.stringResource(Strings.clearHistoryMessage, composer, 0), null, 0L, null, 0L, null, null, null, 0L, null,
                    null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }) as (Composer, Int) -> Unit

    /**
     * Uses the clearHistory string, the same one as clearHistoryConfirmButton, without the colour
     * that closeAllMenuText adds.
     */
    val clearHistoryMenuText: (Composer, Int) -> Unit = composableLambdaInstance(
        -662500327,
        false,
        { composer: Composer, changed: Int ->
            if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -662500327,
                        changed,
                        -1,
                        "io.github.sampleuser.meow.ui.screens.connections.ComposableSingletons\$ConnectionsScreenKt.lambda\$-662500327.<anonymous> (ConnectionsScreen.kt:312)"
                    )
                }
                MaterialText.text(
                    StringResources.stringResource(Strings.clearHistory, composer, 0), null, 0L, null, 0L, null, null, null, 0L, null,
                    null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }) as (Composer, Int) -> Unit

    /**
     * Button lambdas take an extra RowScope first parameter that is never read. Their test masks
     * changed with 0x11 and compares it with 16, so it is false only when bit 4 is set and bit 0
     * is clear. For example, changed = 16 gives false and changed = 17 gives true.
     */
    val closeAllConfirmButton: (RowScope, Composer, Int) -> Unit = ComposableLambdas.composableLambdaInstance(
        -595100048,
        false,
        { _: RowScope, composer: Composer, changed: Int ->
            if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -595100048,
                        changed,
                        -1,
                        "io.github.sampleuser.meow.ui.screens.connections.ComposableSingletons\$ConnectionsScreenKt.lambda\$-595100048.<anonymous> (ConnectionsScreen.kt:326)"
                    )
                }
                // Same label as closeAllMenuText, but it uses the default 0L colour and 262142.
                MaterialText.text(
                    StringResources.stringResource(Strings.closeAll, composer, 0), null, 0L, null, 0L, null, null, null, 0L, null,
                    null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }) as (RowScope, Composer, Int) -> Unit

    /**
     * Uses Strings.dismiss, as clearHistoryDismissButton does; the two differ only in key and
     * trace text.
     */
    val closeAllDismissButton: (RowScope, Composer, Int) -> Unit = ComposableLambdas.composableLambdaInstance(
        -505039758,
        false,
        { _: RowScope, composer: Composer, changed: Int ->
            if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -505039758,
                        changed,
                        -1,
                        "io.github.sampleuser.meow.ui.screens.connections.ComposableSingletons\$ConnectionsScreenKt.lambda\$-505039758.<anonymous> (ConnectionsScreen.kt:331)"
                    )
                }
                MaterialText.text(
                    StringResources.stringResource(Strings.dismiss, composer, 0), null, 0L, null, 0L, null, null, null, 0L, null,
                    null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }) as (RowScope, Composer, Int) -> Unit

    /**
     * Confirm button of the clear-history dialog, shaped like closeAllConfirmButton.
     */
    val clearHistoryConfirmButton: (RowScope, Composer, Int) -> Unit = ComposableLambdas.composableLambdaInstance(
        1757688783,
        false,
        { _: RowScope, composer: Composer, changed: Int ->
            if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        1757688783,
                        changed,
                        -1,
                        "io.github.sampleuser.meow.ui.screens.connections.ComposableSingletons\$ConnectionsScreenKt.lambda\$1757688783.<anonymous> (ConnectionsScreen.kt:342)"
                    )
                }
                MaterialText.text(
                    StringResources.stringResource(Strings.clearHistory, composer, 0), null, 0L, null, 0L, null, null, null, 0L, null,
                    null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }) as (RowScope, Composer, Int) -> Unit

    /**
     * Dismiss button of the clear-history dialog, identical in body to closeAllDismissButton apart
     * from the key.
     */
    val clearHistoryDismissButton: (RowScope, Composer, Int) -> Unit = ComposableLambdas.composableLambdaInstance(
        1847749073,
        false,
        { _: RowScope, composer: Composer, changed: Int ->
            if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        1847749073,
                        changed,
                        -1,
                        "io.github.sampleuser.meow.ui.screens.connections.ComposableSingletons\$ConnectionsScreenKt.lambda\$1847749073.<anonymous> (ConnectionsScreen.kt:347)"
                    )
                }
                MaterialText.text(
                    StringResources.stringResource(Strings.dismiss, composer, 0), null, 0L, null, 0L, null, null, null, 0L, null,
                    null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }) as (RowScope, Composer, Int) -> Unit
}
