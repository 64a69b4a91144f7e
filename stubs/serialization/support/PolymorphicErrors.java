/* Stands in for kotlinx.serialization's internal throwSubtypeNotRegistered (AbstractPolymorphicSerializerKt): always throws. */
package serialization.support;

import kotlin.reflect.KClass;
import kotlinx.serialization.internal.AbstractPolymorphicSerializerKt;

public final class PolymorphicErrors {
    private PolymorphicErrors() {
    }

    public static <T> T throwSubtypeNotRegistered(String subClassName, KClass<?> baseClass) {
        AbstractPolymorphicSerializerKt.throwSubtypeNotRegistered(subClassName, baseClass);
        throw new AssertionError();
    }

    public static <T> T throwSubtypeNotRegistered(KClass<?> subClass, KClass<?> baseClass) {
        AbstractPolymorphicSerializerKt.throwSubtypeNotRegistered(subClass, baseClass);
        throw new AssertionError();
    }
}
