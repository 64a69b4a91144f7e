/*
 * Wraps single JSON elements in PrimitiveJsonDecoder with the default Json and decodes them with
 * built-in serializers.
 */
package app.json

import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** One JSON primitive decodes as the value its serializer asks for. */
class PrimitiveJsonDecoderTest {
    private fun decoder(element: JsonElement) = PrimitiveJsonDecoder(Json, element, null)

    @Test
    fun decodesTheWrappedPrimitive() {
        assertEquals(42, decoder(JsonPrimitive(42)).decodeSerializableValue(Int.serializer()))
        assertEquals("meow", decoder(JsonPrimitive("meow")).decodeSerializableValue(String.serializer()))
        // The quoted string "true" still decodes as a Boolean, so the primitive's content is read
        // whether or not it was quoted.
        assertEquals(true, decoder(JsonPrimitive("true")).decodeSerializableValue(Boolean.serializer()))
        // JsonNull decoded with a nullable serializer yields null instead of failing.
        assertNull(decoder(JsonNull).decodeSerializableValue(Int.serializer().nullable))
        // decodeJsonElement returns an element equal to the wrapped one.
        assertEquals(JsonPrimitive(1.5), decoder(JsonPrimitive(1.5)).decodeJsonElement())
    }
}
