/*
 * Two extension helpers on ih.b_2 first try its c or d lookup and fall back to ih.c_2 when that
 * returns null.
 */
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package serialization.support

import ih.c
import ih.d
import ih.e
import kotlinx.serialization.encoding.Encoder

fun <T : Any> ih.b_2<T>.findDecodingSerializer(decoder: hh.c_2, klassName: String?): a_2<T> {
    return c(decoder, klassName) ?: ih.c_2.a(klassName, e())
}

fun <T : Any> ih.b_2<T>.findEncodingSerializer(encoder: Encoder, value: T): j_2<T> {
    return d(encoder, value) ?: ih.c_2.b(value::class, e())
}
