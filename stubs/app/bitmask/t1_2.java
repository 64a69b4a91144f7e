/* Stands in for kotlinx.serialization's platform check isInterface (PlatformKt) under a minified name. */
package app.bitmask;

import kotlin.reflect.KClass;
import kotlinx.serialization.internal.PlatformKt;

public final class t1_2 {
    private t1_2() {
    }

    public static boolean l(KClass<?> klass) {
        return PlatformKt.isInterface(klass);
    }
}
