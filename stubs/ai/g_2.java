/* Stands in for okio.ByteString under a minified name: a ByteString; E.a = ByteString.decodeHex. */
package ai;

import okio.ByteString;

public final class g_2 extends ByteString {
    public static final Companion E = new Companion();

    g_2(byte[] data) {
        super(data);
    }

    public static final class Companion {
        public g_2 a(String hex) {
            return new g_2(ByteString.Companion.decodeHex(hex).toByteArray());
        }
    }
}
