/* Stands in for kotlin.Result's boxing (Result.constructor-impl) under a minified name; k0_2 (Unit) becomes kotlin.Unit. */
package rf;

public final class u_2 {
    private u_2() {
    }

    public static Object b(Object value) {
        return value instanceof k0_2 ? kotlin.Unit.INSTANCE : value;
    }
}
