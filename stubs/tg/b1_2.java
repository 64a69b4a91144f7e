/* Stands in for kotlinx.coroutines.DispatchException (internal there) under a minified name: a dispatcher's failure, its cause being the original exception. */
package tg;

public final class b1_2 extends RuntimeException {
    public b1_2(Throwable cause) {
        super(cause);
    }
}
