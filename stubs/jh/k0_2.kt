/* Stands in for kotlinx.serialization's JsonPrimitive under a minified name: e() = content. */
package jh

import kotlinx.serialization.json.JsonPrimitive

typealias k0_2 = JsonPrimitive

fun JsonPrimitive.e(): String = content
