/*
 * Starts or resumes a coroutine continuation with Unit after interception. Any exception thrown
 * while doing so first completes the caller's completion with a failure result and is then thrown
 * again.
 */
package app.coroutine;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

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

      completion.resumeWith(ResultKt.createFailure(exception));
      throw rethrow(exception);
   }

   public static final <R, T> void startCoroutine(Function2<? super R, ? super Continuation<? super T>, ? extends Object> block, R receiver, Continuation<? super T> completion) {
      try {
         // Builds a continuation from block, receiver and completion, then intercepts it before
         // resuming it with Unit.
         Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion));
         DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE);
      } catch (Throwable e) {
         resumeWithException(completion, e);
      }
   }

   public static final void resumeWithUnit(Continuation<? super Unit> continuation, Continuation<?> completion) {
      try {
         // Here the continuation already exists, so it is only intercepted before the Unit resume.
         Continuation intercepted = IntrinsicsKt.intercepted(continuation);
         DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE);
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
