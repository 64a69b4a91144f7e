/* Stands in for Navigation's SavedStateHandle route decoding (SavedStateHandleKt) under a minified name. */
package o7

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavType
import androidx.navigation.internalToRoute
import kotlin.reflect.KClass
import kotlin.reflect.KType

fun <T : Any> SavedStateHandle.a(route: KClass<T>, typeMap: Map<KType, NavType<*>>): T = internalToRoute(route, typeMap)
