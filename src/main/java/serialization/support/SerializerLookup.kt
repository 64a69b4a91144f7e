/*
 * Two extension helpers on AbstractPolymorphicSerializer first try its findPolymorphicSerializerOrNull
 * lookup and fall back to PolymorphicErrors when that returns null.
 */
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package serialization.support

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.AbstractPolymorphicSerializer

fun <T : Any> AbstractPolymorphicSerializer<T>.findDecodingSerializer(decoder: CompositeDecoder, klassName: String?): DeserializationStrategy<T> {
    return findPolymorphicSerializerOrNull(decoder, klassName) ?: PolymorphicErrors.throwSubtypeNotRegistered(klassName, baseClass)
}

fun <T : Any> AbstractPolymorphicSerializer<T>.findEncodingSerializer(encoder: Encoder, value: T): SerializationStrategy<T> {
    return findPolymorphicSerializerOrNull(encoder, value) ?: PolymorphicErrors.throwSubtypeNotRegistered(value::class, baseClass)
}
