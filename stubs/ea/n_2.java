/* Stands in for the Play services Preconditions helper under a minified name: j = checkNotNull. */
package ea;

public final class n_2 {
    private n_2() {
    }

    public static <T> T j(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}
