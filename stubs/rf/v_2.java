/* Stands in for kotlin.ResultKt.createFailure under a minified name: a failed Result holding the exception. */
package rf;

public final class v_2 {
    private v_2() {
    }

    public static Object a(Throwable exception) {
        return kotlin.ResultKt.createFailure(exception);
    }
}
