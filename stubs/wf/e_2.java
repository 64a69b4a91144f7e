/*
 * Stands in for kotlin.coroutines.Continuation under a minified name: l = resumeWith. of() gives
 * this type to a library continuation; real() gives back the continuation behind it.
 */
package wf;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

public interface e_2<T> extends Continuation<T> {
    default void l(Object result) {
        resumeWith(result);
    }

    @SuppressWarnings("unchecked")
    static <T> e_2<T> of(Continuation<T> continuation) {
        if (continuation instanceof e_2) {
            return (e_2<T>) continuation;
        }
        return new Adapter<>(continuation);
    }

    static Continuation<?> real(Continuation<?> continuation) {
        return continuation instanceof Adapter ? ((Adapter<?>) continuation).delegate : continuation;
    }

    final class Adapter<T> implements e_2<T> {
        final Continuation<T> delegate;

        Adapter(Continuation<T> delegate) {
            this.delegate = delegate;
        }

        @Override
        public CoroutineContext getContext() {
            return delegate.getContext();
        }

        @Override
        public void resumeWith(Object result) {
            delegate.resumeWith(result);
        }
    }
}
