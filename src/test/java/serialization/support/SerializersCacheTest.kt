/*
 * Calls the class-based serializer lookups directly and checks both their answers and that
 * repeated calls return the same instance. serializerForClass gives null for a class with no
 * serializer. serializerForClassWithTypes wraps its answer in a Result, which carries a
 * SerializationException when a type argument has no serializer.
 */
package serialization.support

import kotlin.reflect.KClass
import kotlin.reflect.typeOf
import kotlinx.serialization.KSerializer
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

/** The class lookups find builtin, interface and parametrized serializers, cache them, and keep misses. */
@Suppress("UNCHECKED_CAST")
class SerializersCacheTest {
    private fun lookup(klass: KClass<*>, nullable: Boolean = false) = serializerForClass(klass as KClass<Any>, nullable)

    private fun lookup(klass: KClass<*>, type: kotlin.reflect.KType) =
        serializerForClassWithTypes(klass as KClass<Any>, listOf(type), false) as Result<KSerializer<Any>?>

    @Test
    fun findsAndCachesSerializersPerClass() {
        assertSame(String.serializer(), lookup(String::class))
        assertSame(lookup(String::class), lookup(String::class))
        assertTrue(lookup(String::class, nullable = true)!!.descriptor.isNullable)
        // Runnable is an interface, so the lookup gives a PolymorphicSerializer instead of null.
        assertTrue(lookup(Runnable::class) is PolymorphicSerializer<*>)
        assertNull(lookup(Thread::class))

        val list = lookup(List::class, typeOf<Int>())
        assertEquals(ListSerializer(Int.serializer()).descriptor, list.getOrThrow()!!.descriptor)
        // The same instance comes back for an equal type argument list, so parametrized results
        // are cached as well.
        assertSame(list.getOrThrow(), lookup(List::class, typeOf<Int>()).getOrThrow())
        assertTrue(lookup(List::class, typeOf<Thread>()).exceptionOrNull() is SerializationException)
    }
}
