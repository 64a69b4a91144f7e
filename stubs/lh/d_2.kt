/* Stands in for kotlinx.serialization's EmptySerializersModule() under a minified name. */
package lh

import kotlinx.serialization.modules.EmptySerializersModule
import kotlinx.serialization.modules.SerializersModule

object d_2 {
    @JvmStatic fun a(): SerializersModule = EmptySerializersModule()
}
