/*
 * Decodes a single JSON primitive as a tree whose only tag is "primitive". The tag is pushed at
 * construction, so every read resolves to the wrapped value.
 */
package app.json

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

/** Decodes a single primitive element stored under the "primitive" tag. */
internal class PrimitiveJsonDecoder(
    json: Json,
    private val value: JsonElement,
    polymorphicDiscriminator: String?
) : AbstractJsonTreeDecoder(json, value, polymorphicDiscriminator = polymorphicDiscriminator) {

    init {
        pushTag("primitive")
    }

    override fun getJsonPrimitive(): JsonElement = value

    override fun currentElement(tag: String): JsonElement {
        // The comparison is by reference, so it expects the same literal pushed in init rather
        // than an equal string built elsewhere.
        require(tag === "primitive") { "This input can only handle primitives with 'primitive' tag" }
        return getJsonPrimitive()
    }

    /**
     * Always index 0, because the only element is the primitive itself.
     */
    override fun decodeElementIndex(descriptor: SerialDescriptor): Int = 0
}
