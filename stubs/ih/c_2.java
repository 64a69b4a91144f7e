/* Stands in for kotlinx.serialization's throwSubtypeNotRegistered (AbstractPolymorphicSerializerKt) under a minified name: always throws. */
package ih;

import kotlin.reflect.KClass;
import kotlinx.serialization.internal.AbstractPolymorphicSerializerKt;

public final class c_2 {
    private c_2() {
    }

    public static <T> T a(String subClassName, KClass<?> baseClass) {
        AbstractPolymorphicSerializerKt.throwSubtypeNotRegistered(subClassName, baseClass);
        throw new AssertionError();
    }

    public static <T> T b(KClass<?> subClass, KClass<?> baseClass) {
        AbstractPolymorphicSerializerKt.throwSubtypeNotRegistered(subClass, baseClass);
        throw new AssertionError();
    }
}
