/* Stands in for kotlin.coroutines.intrinsics (IntrinsicsKt) under a minified name: b = createCoroutineUnintercepted, d = intercepted. */
package xf;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;
import wf.e_2;

@SuppressWarnings({"unchecked", "rawtypes"})
public final class b_2 {
    private b_2() {
    }

    public static e_2 b(Function2 block, Object receiver, Continuation completion) {
        return e_2.of(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, e_2.real(completion)));
    }

    public static e_2 d(Continuation continuation) {
        return e_2.of(IntrinsicsKt.intercepted(e_2.real(continuation)));
    }
}
