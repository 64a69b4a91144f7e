@file:OptIn(InternalSerializationApi::class, SealedSerializationApi::class)

package app.json

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.SealedSerializationApi
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.internal.NamedValueDecoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.double
import kotlinx.serialization.json.float
import kotlinx.serialization.json.int
import kotlinx.serialization.json.long
import kotlinx.serialization.modules.SerializersModule

/**
 * Decodes values out of a JSON tree: each tag names an element, which [currentElement] finds, and
 * primitives are read from that element's content.
 */
internal abstract class AbstractJsonTreeDecoder(
    final override val json: Json,
    value: JsonElement,
    protected val polymorphicDiscriminator: String? = null,
) : NamedValueDecoder(), JsonDecoder {
    override val serializersModule: SerializersModule get() = json.serializersModule

    /** The element this decoder reads when no tag is current. */
    abstract fun getJsonPrimitive(): JsonElement

    protected abstract fun currentElement(tag: String): JsonElement

    override fun decodeJsonElement(): JsonElement = currentTagOrNull?.let { currentElement(it) } ?: getJsonPrimitive()

    private fun primitive(tag: String): JsonPrimitive =
        currentElement(tag) as? JsonPrimitive ?: throw SerializationException("Expected a JSON primitive at '$tag'")

    override fun decodeTaggedNotNullMark(tag: String): Boolean = currentElement(tag) !== JsonNull
    override fun decodeTaggedNull(tag: String): Nothing? = null
    override fun decodeTaggedBoolean(tag: String): Boolean = primitive(tag).boolean
    override fun decodeTaggedByte(tag: String): Byte = primitive(tag).int.toByte()
    override fun decodeTaggedShort(tag: String): Short = primitive(tag).int.toShort()
    override fun decodeTaggedInt(tag: String): Int = primitive(tag).int
    override fun decodeTaggedLong(tag: String): Long = primitive(tag).long
    override fun decodeTaggedFloat(tag: String): Float = primitive(tag).float
    override fun decodeTaggedDouble(tag: String): Double = primitive(tag).double
    override fun decodeTaggedChar(tag: String): Char = primitive(tag).content.single()
    override fun decodeTaggedString(tag: String): String = primitive(tag).content
    override fun decodeTaggedEnum(tag: String, enumDescriptor: SerialDescriptor): Int =
        enumDescriptor.getElementIndex(primitive(tag).content)
}
