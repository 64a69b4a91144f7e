/*
 * Stands in for kotlinx.serialization's serializer lookup (SerializersKt) where the library keeps
 * it internal: serializersForParameters and parametrizedSerializerOrNull.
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

@SuppressWarnings("unchecked")
public final class InternalSerializerLookup {
    private InternalSerializerLookup() {
    }

    public static List<KSerializer<Object>> serializersForParameters(SerializersModule module, List<KType> types, boolean failOnMissing) {
        return SerializersKt.serializersForParameters(module, types, failOnMissing);
    }

    public static KSerializer<Object> parametrizedSerializerOrNull(KClass<Object> klass, List<KSerializer<Object>> serializers, Function0<KClassifier> elementClassifierIfArray) {
        return (KSerializer<Object>) SerializersKt.parametrizedSerializerOrNull(klass, serializers, elementClassifierIfArray);
    }
}
