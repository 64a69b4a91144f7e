/*
 * Starts or resumes a coroutine continuation with Unit after interception. Any exception thrown
 * while doing so first completes the caller's completion with a failure result and is then thrown
 * again.
 */
package app.coroutine;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import tg.b1_2;

import wf.e_2;

import yg.j_2;

public final class CoroutineLaunchers {
   // Resumes the completion with the failure, then throws it again.
   private static final void resumeWithException(e_2<?> completion, Throwable exception) {
      // A b1_2 wrapper is unwrapped, so the completion sees its cause rather than the wrapper.
      if (exception instanceof b1_2) {
         exception = exception.getCause();
      }

      completion.l(ResultKt.createFailure(exception));
      throw rethrow(exception);
   }

   public static final <R, T> void startCoroutine(Function2<? super R, ? super e_2<? super T>, ? extends Object> block, R receiver, e_2<? super T> completion) {
      try {
         // Builds a continuation from block, receiver and completion, then intercepts it before
         // resuming it with Unit.
         e_2 intercepted = xf.b_2.d(xf.b_2.b(block, receiver, completion));
         j_2.b(intercepted, Unit.INSTANCE);
      } catch (Throwable e) {
         resumeWithException(completion, e);
      }
   }

   public static final void resumeWithUnit(e_2<? super Unit> continuation, e_2<?> completion) {
      try {
         // Here the continuation already exists, so it is only intercepted before the Unit resume.
         e_2 intercepted = xf.b_2.d(continuation);
         j_2.b(intercepted, Unit.INSTANCE);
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
