/*
 * Stand in for kotlinx.serialization's serializer caches under minified names (the library's own
 * are internal): k2_2 caches a serializer per class, s1_2 a serializer (or its failure) per class
 * and type arguments; m_2.a / m_2.b make them from the function that computes a serializer.
 */
package app.bitmask

import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlinx.serialization.KSerializer

class k2_2<T>(private val compute: (KClass<*>) -> KSerializer<T>?) {
    private val cache = ConcurrentHashMap<KClass<*>, Array<KSerializer<T>?>>()

    /** The serializer for [key], as the erased KSerializer<Any> the callers use for every T. */
    @Suppress("UNCHECKED_CAST")
    fun a(key: KClass<*>): KSerializer<Any>? = cache.getOrPut(key) { arrayOf(compute(key)) }[0] as KSerializer<Any>?
}

class s1_2<T>(private val compute: (KClass<Any>, List<KType>) -> KSerializer<T>?) {
    private val cache = ConcurrentHashMap<KClass<*>, ConcurrentHashMap<List<KType>, Result<KSerializer<T>?>>>()

    fun a(key: KClass<Any>, types: List<KType>): Result<KSerializer<T>?> =
        cache.getOrPut(key) { ConcurrentHashMap() }.getOrPut(types) { runCatching { compute(key, types) } }
}

object m_2 {
    @JvmStatic fun <T> a(compute: (KClass<*>) -> KSerializer<T>?): k2_2<T> = k2_2(compute)

    @JvmStatic fun <T> b(compute: (KClass<Any>, List<KType>) -> KSerializer<T>?): s1_2<T> = s1_2(compute)
}
