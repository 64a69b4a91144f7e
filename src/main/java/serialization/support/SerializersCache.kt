/*
 * Four lookups cover each combination of nullable and with-type-arguments, and the two public
 * functions route to one of them by isNullable. Each nullable lookup runs the same search as its
 * plain twin and then passes any result found through nullable.
 */
@file:OptIn(InternalSerializationApi::class)

package serialization.support

import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.modules.EmptySerializersModule
import kotlinx.serialization.serializerOrNull

private val serializerCache: SerializerCache<out Any?> = createCache { it.serializerOrNull() ?: if (it.java.isInterface) PolymorphicSerializer(it) else null }

// Same lookup as serializerCache, with the found serializer wrapped.
private val nullableSerializerCache: SerializerCache<Any?> = createCache {
    (it.serializerOrNull() ?: if (it.java.isInterface) PolymorphicSerializer(it) else null)?.let { serializer -> (serializer as KSerializer<Any>).nullable }
}

/**
 * The !! makes a null result from serializersForParameters throw NullPointerException here rather than yielding null
 * for the class.
 */
private val serializerWithTypesCache: ParametrizedSerializerCache<out Any?> = createParametrizedCache { clazz, types ->
    val serializers = InternalSerializerLookup.serializersForParameters(EmptySerializersModule(), types, true)!!
    // types[0] is read only if parametrizedSerializerOrNull invokes this lambda.
    InternalSerializerLookup.parametrizedSerializerOrNull(clazz, serializers) { types[0].classifier }
}

private val nullableSerializerWithTypesCache: ParametrizedSerializerCache<Any?> = createParametrizedCache { clazz, types ->
    val serializers = InternalSerializerLookup.serializersForParameters(EmptySerializersModule(), types, true)!!
    InternalSerializerLookup.parametrizedSerializerOrNull(clazz, serializers) { types[0].classifier }?.let { serializer -> (serializer as KSerializer<Any>).nullable }
}

fun serializerForClass(clazz: KClass<Any>, isNullable: Boolean): KSerializer<Any>? {
    // isNullable only picks the lookup. The false branch casts serializerCache's result to
    // KSerializer<Any>?.
    return if (!isNullable) serializerCache.get(clazz) as KSerializer<Any>? else nullableSerializerCache.get(clazz)
}

fun serializerForClassWithTypes(clazz: KClass<Any>, types: List<KType>, isNullable: Boolean): Any? {
    // Unlike serializerForClass, this returns Any?, so callers must cast the result themselves.
    return if (!isNullable) serializerWithTypesCache.get(clazz, types) else nullableSerializerWithTypesCache.get(clazz, types)
}
