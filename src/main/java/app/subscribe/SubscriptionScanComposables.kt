/*
 * Holds four content lambdas, each built once when the object initializes, passed to n_2.b with a
 * fixed integer key and false, then cast back to its lambda type. Each lambda follows one pattern:
 * the Boolean from composer.C selects between emitting content and calling composer.A. The content
 * is wrapped by a d0_2.q call, which carries the same key and a trace string, and a closing d0_2.p
 * call, both gated on d0_2.m. Lambdas taking an a3_2 scope test changed against 0x11, and
 * composer-only ones test it against 3.
 */
package app.subscribe

import h3.n_2

import j5.i_2

import o3.m_2

import r2.a_2
import r2.b_2

import res.Strings

import s4.f_2

import v3.r1_2

import w2.l8_2
import w2.n2_2

import x1.a3_2
import x1.d3_2
import x1.g3_2

import z2.d0_2
import z2.r_2
import v3.b
import v3.f

/** Composable lambda singletons used by the subscription scan screen. */
object SubscriptionScanComposables {

    /**
     * changed = 16 gives 16 and 0x11 = 16, so the guard fails and the else branch runs, while
     * changed = 0 or 1 passes; the a3_2 scope is never read.
     */
    val textButtonContent: (a3_2, r_2, Int) -> Unit = n_2.b(
        629422066, false,
        { scope: a3_2, composer: r_2, changed: Int ->
            if (composer.C(changed and 0x11 != 16, changed and 1)) {
                // q here and p below share the same d0_2.m gate, keeping them paired around the
                // content.
                if (d0_2.m()) {
                    d0_2.q(
                        629422066,
                        changed,
                        -1,
                        "io.github.exampledev.meow.ui.screens.subscribe.ComposableSingletons\$SubscriptionScanActivityKt.lambda\$629422066.<anonymous> " +
                            "(SubscriptionScanActivity.kt:275)",
                    )
                }
                // The label text is looked up from Strings.textButtonLabel through f_2.b with this
                // composer, and the other arguments are fixed nulls, zeros and false.
                l8_2.j(f_2.b(Strings.textButtonLabel, composer, 0), null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142)
                if (d0_2.m()) {
                    d0_2.p()
                }
            } else {
                // Taken when the guard fails, so nothing is emitted on this pass.
                composer.A()
            }
        },
    ) as (a3_2, r_2, Int) -> Unit

    /**
     * The guard masks changed with 3, so changed = 2 or 6 gives 2 and fails, while 0 or 1 passes.
     */
    val outlinedButtonContent: (r_2, Int) -> Unit = n_2.b(
        -176014448, false,
        { composer: r_2, changed: Int ->
            if (composer.C(changed and 3 != 2, changed and 1)) {
                if (d0_2.m()) {
                    d0_2.q(
                        -176014448,
                        changed,
                        -1,
                        "io.github.exampledev.meow.ui.screens.subscribe.ComposableSingletons\$SubscriptionScanActivityKt.lambda\$-176014448.<anonymous> " +
                            "(SubscriptionScanActivity.kt:289)",
                    )
                }
                // The value from s2.a_2.a(a_2.a) is passed together with text looked up from
                // Strings.iconDescription and r1_2.b.f() as the fourth argument.
                n2_2.d(s2.a_2.a(a_2.a), f_2.b(Strings.iconDescription, composer, 0), null, r1_2.b.f(), composer, 3072, 4)
                if (d0_2.m()) {
                    d0_2.p()
                }
            } else {
                composer.A()
            }
        },
    ) as (r_2, Int) -> Unit

    /**
     * Uses the same guard as textButtonContent, but emits three calls in order: n2_2.d, g3_2.a,
     * then the label.
     */
    val filledTonalButtonContent: (a3_2, r_2, Int) -> Unit = n_2.b(
        -697571242, false,
        { scope: a3_2, composer: r_2, changed: Int ->
            if (composer.C(changed and 0x11 != 16, changed and 1)) {
                if (d0_2.m()) {
                    d0_2.q(
                        -697571242,
                        changed,
                        -1,
                        "io.github.exampledev.meow.ui.screens.subscribe.ComposableSingletons\$SubscriptionScanActivityKt.lambda\$-697571242.<anonymous> " +
                            "(SubscriptionScanActivity.kt:330)",
                    )
                }
                // The third argument combines m_2.a_5 with i_2.r(18) through d3_2.p.
                n2_2.d(t2.m0_2.a(b_2.a), null, d3_2.p(m_2.a_5, i_2.r(18)), 0L, composer, 432, 8)
                // It sits between the n2_2.d call and the label, so reordering these lines changes
                // the order of what is emitted.
                g3_2.a(d3_2.u(m_2.a_5, i_2.r(8)), composer, 6)
                l8_2.j(f_2.b(Strings.tonalButtonLabel, composer, 0), null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142)
                if (d0_2.m()) {
                    d0_2.p()
                }
            } else {
                composer.A()
            }
        },
    ) as (a3_2, r_2, Int) -> Unit

    /**
     * Uses the same guard as outlinedButtonContent, but nothing is emitted between the d0_2.q and
     * d0_2.p calls, so even a passing guard produces no content.
     */
    val placeholderContent: (r_2, Int) -> Unit = n_2.b(
        1104823348, false,
        { composer: r_2, changed: Int ->
            if (composer.C(changed and 3 != 2, changed and 1)) {
                if (d0_2.m()) {
                    d0_2.q(
                        1104823348,
                        changed,
                        -1,
                        "io.github.exampledev.meow.ui.screens.subscribe.ComposableSingletons\$SubscriptionScanActivityKt.lambda\$1104823348.<anonymous> " +
                            "(SubscriptionScanActivity.kt:404)",
                    )
                }
                if (d0_2.m()) {
                    d0_2.p()
                }
            } else {
                composer.A()
            }
        },
    ) as (r_2, Int) -> Unit
}
