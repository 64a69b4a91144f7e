/*
 * Stands in for kotlinx.coroutines' resumeCancellableWith (DispatchedContinuationKt) under a
 * minified name. A dispatcher failure comes out as tg.b1_2 carrying its cause.
 */
package yg;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.DispatchException;
import kotlinx.coroutines.internal.DispatchedContinuationKt;
import tg.b1_2;
import wf.e_2;

public final class j_2 {
    private j_2() {
    }

    @SuppressWarnings("unchecked")
    public static void b(Continuation continuation, Object result) {
        try {
            DispatchedContinuationKt.resumeCancellableWith(e_2.real(continuation), result);
        } catch (Exception e) {
            // DispatchException is a checked exception the Kotlin code throws undeclared.
            if (e instanceof DispatchException) {
                throw new b1_2(e.getCause());
            }
            throw e;
        }
    }
}
