/*
 * Holds nine prebuilt function values, each created once when the object is first accessed. Each
 * is made by passing a fixed integer, false and an anonymous invoke object to
 * composableLambdaInstance, then casting the result back to a function type. Every invoke follows
 * one shape: a bit test on changed, passed with changed's low bit to composer.shouldExecute, picks
 * either the body or composer.skipToGroupEnd(). Each body sits between isTraceInProgress() checks
 * guarding traceEventStart and traceEventEnd. Bodies emit a box node around
 * CircularProgressIndicator, call CircularProgressIndicator or Icon directly, or pass a string
 * resolved through StringResources to Text, and read only their parameters and fixed constants.
 */
package app.subscribe

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentPaste
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.materialize
import androidx.compose.ui.unit.dp
import app.composer.Composables
import app.lambdas.ComposableLambdas
import app.layout.BoxLayout
import app.layout.ComposeUiNodes
import app.material.MaterialIcon
import app.material.MaterialProgress
import app.material.MaterialText
import app.resources.StringResources
import res.Strings

// Composable lambdas of the subscriptions screen, each registered under its own key.
@Suppress("UNCHECKED_CAST")
internal object SubscriptionComposables {
    /**
     * Three-argument form with a ColumnScope first parameter. The cast to the function type is
     * unchecked because parameter types are erased at runtime on the JVM; only the arity is
     * verified, which is why the object carries the suppression.
     */
    val glassCardLambda: (ColumnScope, Composer, Int) -> Unit =
        ComposableLambdas.composableLambdaInstance(
            1004050246,
            false,
            object : (ColumnScope, Composer, Int) -> Unit {
                override fun invoke(
                    scope: ColumnScope,
                    composer: Composer,
                    changed: Int,
                ) {
                    // The mask keeps bits 0 and 4 of changed, and the test is false only when bit
                    // 4 is set and bit 0 is clear. For example, changed = 16 masks to 16, so the
                    // test is false; 17 masks to 17 and 0 stays 0, so both are true. The result
                    // and changed's low bit go to composer.shouldExecute, whose answer picks the
                    // body or the else branch.
                    if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                        // isTraceInProgress() is called again after the body rather than saved, so
                        // traceEventStart and traceEventEnd are each guarded by whatever
                        // isTraceInProgress() returns at that moment.
                        if (isTraceInProgress()) {
                            // Passes the same integer given to composableLambdaInstance, then
                            // changed and -1, plus a string that also embeds that integer; changing
                            // the key in one of these places leaves the other two mismatched.
                            traceEventStart(
                                1004050246,
                                changed,
                                -1,
                                "example.appauthor.meow.ui.screens.subscribe.ComposableSingletons\$SubscriptionsScreenKt.lambda\$1004050246.<anonymous> (SubscriptionsScreen.kt:174)",
                            )
                        }
                        // Read once and used twice: as the base for the box's own modifier and as
                        // the base for the inner CircularProgressIndicator modifier.
                        val modifier = Modifier
                        val boxModifier = modifier.fillMaxSize()
                        // Built from Alignment.Center with false as second argument; the updater
                        // below stores it through nodeFactory.setMeasurePolicy.
                        val measurePolicy = BoxLayout.maybeCachedBoxMeasurePolicy(Alignment.Center, false)
                        // Only the hashCode of composer.compositeKeyHashCode is kept, as an Int,
                        // for the updater's setCompositeKeyHash step.
                        val compositeKeyHash = composer.compositeKeyHashCode.hashCode()
                        val localMap = composer.currentCompositionLocalMap
                        // Combines composer and boxModifier; the updater stores this result, not
                        // boxModifier itself.
                        val materializedModifier = composer.materialize(boxModifier)
                        val nodeFactory = ComposeUiNodes.Companion
                        // Obtained before the branch below, but only the composer.inserting path
                        // consumes it.
                        val constructor = nodeFactory.constructor
                        // box layout node emitted inline: a node is created or reused, then its
                        // measure policy, locals, key hash and modifier are set
                        if (composer.applier == null) {
                            // Called only when composer.applier is null, and always before
                            // composer.startReusableNode().
                            Composables.invalidApplier()
                        }
                        composer.startReusableNode()
                        // Only this branch receives constructor; the else branch calls useNode()
                        // with no argument.
                        if (composer.inserting) {
                            composer.createNode(constructor)
                        } else {
                            composer.useNode()
                        }
                        // The five setters run in a fixed order, each paired with a getter from
                        // nodeFactory: measure policy with setMeasurePolicy, locals with
                        // setResolvedCompositionLocals, key hash with setCompositeKeyHash, then
                        // applyOnDeactivatedNodeAssertion with no value, then the modifier with
                        // setModifier.
                        val updater = Updater<Any>(composer)
                        updater.set(measurePolicy, nodeFactory.setMeasurePolicy)
                        updater.set(localMap, nodeFactory.setResolvedCompositionLocals)
                        updater.set(compositeKeyHash, nodeFactory.setCompositeKeyHash)
                        updater.reconcile(nodeFactory.applyOnDeactivatedNodeAssertion)
                        updater.set(materializedModifier, nodeFactory.setModifier)
                        val boxScope = BoxLayout.scopeInstance
                        // Runs after the setters and before composer.endNode(), so it falls inside
                        // the bracket opened by composer.startReusableNode(). Its modifier is the
                        // shared base passed through size with 28.dp. Its other value
                        // arguments are zeros, and the call ends with composer and the integers 6
                        // and 62.
                        MaterialProgress.circularProgressIndicator(
                            modifier.size(28.dp),
                            0L,
                            0f,
                            0L,
                            0,
                            0f,
                            composer,
                            6,
                            62,
                        )
                        // Must follow the inner call; moving it above CircularProgressIndicator
                        // would put that call outside the startReusableNode()/endNode() pair.
                        composer.endNode()
                        if (isTraceInProgress()) {
                            traceEventEnd()
                        }
                    } else {
                        // Reached when composer.shouldExecute returns false, in which case nothing
                        // in the body runs, including traceEventStart and traceEventEnd.
                        composer.skipToGroupEnd()
                    }
                }
            },
        ) as (ColumnScope, Composer, Int) -> Unit
    /**
     * Same shape as the other Text lambdas; the text it passes comes from Strings.confirmLabel.
     */
    val textButtonEnabledLambda: (RowScope, Composer, Int) -> Unit =
        ComposableLambdas.composableLambdaInstance(
            119584083,
            false,
            object : (RowScope, Composer, Int) -> Unit {
                override fun invoke(
                    scope: RowScope,
                    composer: Composer,
                    changed: Int,
                ) {
                    if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                        if (isTraceInProgress()) {
                            traceEventStart(
                                119584083,
                                changed,
                                -1,
                                "example.appauthor.meow.ui.screens.subscribe.ComposableSingletons\$SubscriptionsScreenKt.lambda\$119584083.<anonymous> (SubscriptionsScreen.kt:348)",
                            )
                        }
                        // The first argument is the string stringResource resolves from
                        // Strings.confirmLabel with composer. The values after it are null, zero
                        // or false, with composer near the end and 0, 0 and 262142 closing the
                        // call. Every Text call here uses this same list, so only the resolved
                        // string differs.
                        MaterialText.text(
                            StringResources.stringResource(
                                Strings.confirmLabel,
                                composer,
                                0,
                            ),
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
                }
            },
        ) as (RowScope, Composer, Int) -> Unit
    /**
     * Passes Strings.dismissLabel; textButtonIconLambda has an identical body under a different
     * key, so the two remain separate values.
     */
    val textButtonLambda: (RowScope, Composer, Int) -> Unit =
        ComposableLambdas.composableLambdaInstance(
            1743803921,
            false,
            object : (RowScope, Composer, Int) -> Unit {
                override fun invoke(
                    scope: RowScope,
                    composer: Composer,
                    changed: Int,
                ) {
                    if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                        if (isTraceInProgress()) {
                            traceEventStart(
                                1743803921,
                                changed,
                                -1,
                                "example.appauthor.meow.ui.screens.subscribe.ComposableSingletons\$SubscriptionsScreenKt.lambda\$1743803921.<anonymous> (SubscriptionsScreen.kt:353)",
                            )
                        }
                        // Same argument list as the confirm variant; only the resource passed to
                        // StringResources.stringResource changes.
                        MaterialText.text(
                            StringResources.stringResource(
                                Strings.dismissLabel,
                                composer,
                                0,
                            ),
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
                }
            },
        ) as (RowScope, Composer, Int) -> Unit
    /**
     * Two-argument form with no scope parameter, so its bit test uses mask 3 instead of 0x11.
     */
    val spacerLambda: (Composer, Int) -> Unit = composableLambdaInstance(
        -1760418569,
        false,
        object : (Composer, Int) -> Unit {
            override fun invoke(
                composer: Composer,
                changed: Int,
            ) {
                // False only when bit 1 of changed is set and bit 0 is clear. For example, changed
                // = 2 gives false and reaches composer.skipToGroupEnd(), while 3 and 0 both give
                // true.
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    if (isTraceInProgress()) {
                        traceEventStart(
                            -1760418569,
                            changed,
                            -1,
                            "example.appauthor.meow.ui.screens.subscribe.ComposableSingletons\$SubscriptionsScreenKt.lambda\$-1760418569.<anonymous> (SubscriptionsScreen.kt:390)",
                        )
                    }
                    // Unlike the box body, this calls CircularProgressIndicator with no surrounding
                    // node. It uses Modifier through size with 18.dp and passes 2.dp as third
                    // argument where the box body passes 0f. It also ends with 390 and 58 instead
                    // of 6 and 62.
                    MaterialProgress.circularProgressIndicator(
                        Modifier.size(18.dp),
                        0L,
                        2.dp,
                        0L,
                        0,
                        0f,
                        composer,
                        390,
                        58,
                    )
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                } else {
                    composer.skipToGroupEnd()
                }
            }
        },
    ) as (Composer, Int) -> Unit
    /**
     * Body matches textButtonLambda: Strings.dismissLabel resolved by stringResource and handed to
     * Text.
     */
    val textButtonIconLambda: (RowScope, Composer, Int) -> Unit =
        ComposableLambdas.composableLambdaInstance(
            -1802743990,
            false,
            object : (RowScope, Composer, Int) -> Unit {
                override fun invoke(
                    scope: RowScope,
                    composer: Composer,
                    changed: Int,
                ) {
                    if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                        if (isTraceInProgress()) {
                            traceEventStart(
                                -1802743990,
                                changed,
                                -1,
                                "example.appauthor.meow.ui.screens.subscribe.ComposableSingletons\$SubscriptionsScreenKt.lambda\$-1802743990.<anonymous> (SubscriptionsScreen.kt:571)",
                            )
                        }
                        MaterialText.text(
                            StringResources.stringResource(
                                Strings.dismissLabel,
                                composer,
                                0,
                            ),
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
                }
            },
        ) as (RowScope, Composer, Int) -> Unit
    /**
     * Passes Strings.dialogTitle and takes no scope parameter.
     */
    val dialogTitleLambda: (Composer, Int) -> Unit = composableLambdaInstance(
        -34142496,
        false,
        object : (Composer, Int) -> Unit {
            override fun invoke(
                composer: Composer,
                changed: Int,
            ) {
                // Same test as spacerLambda: only values of changed with bit 1 set and bit 0 clear
                // reach composer.skipToGroupEnd().
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    if (isTraceInProgress()) {
                        traceEventStart(
                            -34142496,
                            changed,
                            -1,
                            "example.appauthor.meow.ui.screens.subscribe.ComposableSingletons\$SubscriptionsScreenKt.lambda\$-34142496.<anonymous> (SubscriptionsScreen.kt:501)",
                        )
                    }
                    MaterialText.text(
                        StringResources.stringResource(
                            Strings.dialogTitle,
                            composer,
                            0,
                        ),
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
            }
        },
    ) as (Composer, Int) -> Unit
    /**
     * Passes Strings.dialogText; apart from its key, it matches dialogTitleLambda.
     */
    val dialogTextLambda: (Composer, Int) -> Unit = composableLambdaInstance(
        -1415513797,
        false,
        object : (Composer, Int) -> Unit {
            override fun invoke(
                composer: Composer,
                changed: Int,
            ) {
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    if (isTraceInProgress()) {
                        traceEventStart(
                            -1415513797,
                            changed,
                            -1,
                            "example.appauthor.meow.ui.screens.subscribe.ComposableSingletons\$SubscriptionsScreenKt.lambda\$-1415513797.<anonymous> (SubscriptionsScreen.kt:510)",
                        )
                    }
                    MaterialText.text(
                        StringResources.stringResource(
                            Strings.dialogText,
                            composer,
                            0,
                        ),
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
            }
        },
    ) as (Composer, Int) -> Unit
    /**
     * The only body that calls Icon instead of Text or CircularProgressIndicator.
     */
    val iconTextLambda: (Composer, Int) -> Unit =
        composableLambdaInstance(
            846048250,
            false,
            object : (Composer, Int) -> Unit {
                override fun invoke(
                    composer: Composer,
                    changed: Int,
                ) {
                    if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                        if (isTraceInProgress()) {
                            traceEventStart(
                                846048250,
                                changed,
                                -1,
                                "example.appauthor.meow.ui.screens.subscribe.ComposableSingletons\$SubscriptionsScreenKt.lambda\$846048250.<anonymous> (SubscriptionsScreen.kt:520)",
                            )
                        }
                        // The first argument is Icons.Filled.ContentPaste, and the second
                        // is Strings.dialogIconDescription resolved by stringResource. They are
                        // followed by null, 0L, composer and the integers 0 and 12.
                        MaterialIcon.icon(
                            Icons.Filled.ContentPaste,
                            StringResources.stringResource(
                                Strings.dialogIconDescription,
                                composer,
                                0,
                            ),
                            null,
                            0L,
                            composer,
                            0,
                            12,
                        )
                        if (isTraceInProgress()) {
                            traceEventEnd()
                        }
                    } else {
                        composer.skipToGroupEnd()
                    }
                }
            },
        ) as (Composer, Int) -> Unit
    /**
     * The only lambda that resolves its string through the form of StringResources.stringResource
     * with an argument array.
     */
    val formattedTextLambda: (Composer, Int) -> Unit =
        composableLambdaInstance(
            -713216854,
            false,
            object : (Composer, Int) -> Unit {
                override fun invoke(
                    composer: Composer,
                    changed: Int,
                ) {
                    if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                        if (isTraceInProgress()) {
                            traceEventStart(
                                -713216854,
                                changed,
                                -1,
                                "example.appauthor.meow.ui.screens.subscribe.ComposableSingletons\$SubscriptionsScreenKt.lambda\$-713216854.<anonymous> (SubscriptionsScreen.kt:611)",
                            )
                        }
                        // stringResource receives Strings.fieldSupportingText and a new array
                        // holding 1 and 720 in that order; the array is allocated on every run of
                        // the body.
                        MaterialText.text(
                            StringResources.stringResource(
                                Strings.fieldSupportingText,
                                arrayOf<Any>(1, 720),
                                composer,
                                0,
                            ),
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
                }
            },
        ) as (Composer, Int) -> Unit
    /**
     * Passes Strings.fieldLabel through stringResource, with the same Text arguments as the other
     * text lambdas.
     */
    val fieldLabelLambda: (Composer, Int) -> Unit = composableLambdaInstance(
        -2088208427,
        false,
        object : (Composer, Int) -> Unit {
            override fun invoke(
                composer: Composer,
                changed: Int,
            ) {
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    if (isTraceInProgress()) {
                        traceEventStart(
                            -2088208427,
                            changed,
                            -1,
                            "example.appauthor.meow.ui.screens.subscribe.ComposableSingletons\$SubscriptionsScreenKt.lambda\$-2088208427.<anonymous> (SubscriptionsScreen.kt:605)",
                        )
                    }
                    MaterialText.text(
                        StringResources.stringResource(
                            Strings.fieldLabel,
                            composer,
                            0,
                        ),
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
                    // As in every lambda here, composer.skipToGroupEnd() is the only call on the
                    // path where composer.shouldExecute returns false.
                    composer.skipToGroupEnd()
                }
            }
        },
    ) as (Composer, Int) -> Unit
}
