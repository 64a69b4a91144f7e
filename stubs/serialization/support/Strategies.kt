/*
 * Stand in for kotlinx.serialization names under minified names: a_2 = DeserializationStrategy,
 * j_2 = SerializationStrategy, f_2 = a PolymorphicSerializer for a class.
 */
package serialization.support

import kotlin.reflect.KClass
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.KSerializer
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.SerializationStrategy

typealias a_2<T> = DeserializationStrategy<T>
typealias j_2<T> = SerializationStrategy<T>

@Suppress("UNCHECKED_CAST")
fun f_2(baseClass: KClass<*>): KSerializer<Any> = PolymorphicSerializer(baseClass as KClass<Any>)
