/*
 * Stands in for kotlinx.serialization's AbstractPolymorphicSerializer under a minified name:
 * c / d = findPolymorphicSerializerOrNull for a decoder / an encoder, e() = baseClass.
 */
@file:OptIn(InternalSerializationApi::class)

package ih

import kotlin.reflect.KClass
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.AbstractPolymorphicSerializer

typealias b_2<T> = AbstractPolymorphicSerializer<T>

fun <T : Any> AbstractPolymorphicSerializer<T>.c(decoder: CompositeDecoder, klassName: String?): DeserializationStrategy<T>? =
    findPolymorphicSerializerOrNull(decoder, klassName)

fun <T : Any> AbstractPolymorphicSerializer<T>.d(encoder: Encoder, value: T): SerializationStrategy<T>? =
    findPolymorphicSerializerOrNull(encoder, value)

fun <T : Any> AbstractPolymorphicSerializer<T>.e(): KClass<T> = baseClass
