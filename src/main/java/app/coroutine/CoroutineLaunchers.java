/*
 * Starts or resumes a coroutine continuation with Unit after interception. Any exception thrown
 * while doing so first completes the caller's completion with a failure result and is then thrown
 * again.
 */
package app.coroutine;

import gg.p_2;

import rf.k0_2;
import rf.u_2;
import rf.v_2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.DispatchException;
import kotlinx.coroutines.internal.DispatchedContinuationKt;

public final class CoroutineLaunchers {
   // Resumes the completion with the failure, then throws it again.
   private static final void resumeWithException(Continuation<?> completion, Throwable exception) {
      // A DispatchException wrapper is unwrapped, so the completion sees its cause rather than the wrapper.
      if (exception instanceof DispatchException) {
         exception = exception.getCause();
      }

      completion.resumeWith(u_2.b(v_2.a(exception)));
      throw rethrow(exception);
   }

   public static final <R, T> void startCoroutine(p_2<? super R, ? super Continuation<? super T>, ? extends Object> block, R receiver, Continuation<? super T> completion) {
      try {
         // Builds a continuation from block, receiver and completion, then intercepts it before
         // resuming it with Unit.
         Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion));
         DispatchedContinuationKt.resumeCancellableWith(intercepted, u_2.b(k0_2.a));
      } catch (Throwable e) {
         resumeWithException(completion, e);
      }
   }

   public static final void resumeWithUnit(Continuation<? super k0_2> continuation, Continuation<?> completion) {
      try {
         // Here the continuation already exists, so it is only intercepted before the Unit resume.
         Continuation intercepted = IntrinsicsKt.intercepted(continuation);
         DispatchedContinuationKt.resumeCancellableWith(intercepted, u_2.b(k0_2.a));
      } catch (Throwable e) {
         resumeWithException(completion, e);
      }
   }

   // Throws the given throwable without declaring it.
   @SuppressWarnings("unchecked")
   private static <E extends Throwable> RuntimeException rethrow(Throwable thrown) throws E {
      throw (E) thrown;
   }
}
