/*
 * Stands in for kotlinx.serialization's serializer lookup (SerializersKt) under a minified name:
 * e = serializerOrNull, g = serializersForParameters, a = parametrizedSerializerOrNull.
 */
package serialization.support;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.KClass;
import kotlin.reflect.KClassifier;
import kotlin.reflect.KType;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.SerializersKt;
import kotlinx.serialization.modules.SerializersModule;

@SuppressWarnings({"unchecked", "rawtypes"})
public final class r_2 {
    private r_2() {
    }

    public static KSerializer<Object> e(KClass<?> klass) {
        return SerializersKt.serializerOrNull((KClass) klass);
    }

    public static List<KSerializer<Object>> g(SerializersModule module, List<KType> types, boolean failOnMissing) {
        return SerializersKt.serializersForParameters(module, types, failOnMissing);
    }

    public static KSerializer<Object> a(KClass<Object> klass, List<KSerializer<Object>> serializers, Function0<KClassifier> elementClassifierIfArray) {
        return (KSerializer<Object>) SerializersKt.parametrizedSerializerOrNull(klass, serializers, elementClassifierIfArray);
    }
}
