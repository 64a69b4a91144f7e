/*
 * Stand in for kotlinx.serialization's serializer caches (the library's own are internal):
 * SerializerCache keeps a serializer per class, ParametrizedSerializerCache a serializer (or its
 * failure) per class and type arguments; createCache / createParametrizedCache make them from
 * the function that computes a serializer.
 */
package serialization.support

import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlinx.serialization.KSerializer

class SerializerCache<T>(private val compute: (KClass<*>) -> KSerializer<T>?) {
    private val cache = ConcurrentHashMap<KClass<*>, Array<KSerializer<T>?>>()

    /** The serializer for [key], as the erased KSerializer<Any> the callers use for every T. */
    @Suppress("UNCHECKED_CAST")
    fun get(key: KClass<*>): KSerializer<Any>? = cache.getOrPut(key) { arrayOf(compute(key)) }[0] as KSerializer<Any>?
}

class ParametrizedSerializerCache<T>(private val compute: (KClass<Any>, List<KType>) -> KSerializer<T>?) {
    private val cache = ConcurrentHashMap<KClass<*>, ConcurrentHashMap<List<KType>, Result<KSerializer<T>?>>>()

    fun get(key: KClass<Any>, types: List<KType>): Result<KSerializer<T>?> =
        cache.getOrPut(key) { ConcurrentHashMap() }.getOrPut(types) { runCatching { compute(key, types) } }
}

fun <T> createCache(compute: (KClass<*>) -> KSerializer<T>?): SerializerCache<T> = SerializerCache(compute)

fun <T> createParametrizedCache(compute: (KClass<Any>, List<KType>) -> KSerializer<T>?): ParametrizedSerializerCache<T> =
    ParametrizedSerializerCache(compute)
