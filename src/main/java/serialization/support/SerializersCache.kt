/*
 * Four lookups cover each combination of nullable and with-type-arguments, and the two public
 * functions route to one of them by isNullable. Each nullable lookup runs the same search as its
 * plain twin and then passes any result found through fh.a_2.t.
 */
package serialization.support

import app.bitmask.k2_2
import app.bitmask.m_2
import app.bitmask.s1_2
import app.bitmask.t1_2
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlinx.serialization.KSerializer
import lh.d_2

private val serializerCache: k2_2<out Any?> = m_2.a { r_2.e(it) ?: if (t1_2.l(it)) f_2(it) else null }

// Same lookup as serializerCache, with the found serializer wrapped.
private val nullableSerializerCache: k2_2<Any?> = m_2.a {
    (r_2.e(it) ?: if (t1_2.l(it)) f_2(it) else null)?.let { serializer -> fh.a_2.t(serializer) }
}

/**
 * The !! makes a null result from r_2.g throw NullPointerException here rather than yielding null
 * for the class.
 */
private val serializerWithTypesCache: s1_2<out Any?> = m_2.b { clazz, types ->
    val serializers = r_2.g(d_2.a(), types, true)!!
    // types[0] is read only if r_2.a invokes this lambda.
    r_2.a(clazz, serializers) { types[0].classifier }
}

private val nullableSerializerWithTypesCache: s1_2<Any?> = m_2.b { clazz, types ->
    val serializers = r_2.g(d_2.a(), types, true)!!
    r_2.a(clazz, serializers) { types[0].classifier }?.let { serializer -> fh.a_2.t(serializer) }
}

fun serializerForClass(clazz: KClass<Any>, isNullable: Boolean): KSerializer<Any>? {
    // isNullable only picks the lookup. The false branch casts serializerCache's result to
    // KSerializer<Any>?.
    return if (!isNullable) serializerCache.a(clazz) as KSerializer<Any>? else nullableSerializerCache.a(clazz)
}

fun serializerForClassWithTypes(clazz: KClass<Any>, types: List<KType>, isNullable: Boolean): Any? {
    // Unlike serializerForClass, this returns Any?, so callers must cast the result themselves.
    return if (!isNullable) serializerWithTypesCache.a(clazz, types) else nullableSerializerWithTypesCache.a(clazz, types)
}
