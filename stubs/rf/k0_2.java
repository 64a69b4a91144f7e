/* Stands in for kotlin.Unit under a minified name: the one value of a call that returns nothing. */
package rf;

public final class k0_2 {
    public static final k0_2 a = new k0_2();

    private k0_2() {
    }

    @Override
    public String toString() {
        return kotlin.Unit.INSTANCE.toString();
    }
}
