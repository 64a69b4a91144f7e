/*
 * App labels for connections: the package a connection belongs to, and a source of labels by
 * package name that loads the missing ones on request.
 */
package app.connection.detail

import api.Connection
import kotlinx.coroutines.flow.StateFlow

/** Labels of apps by package name; [load] asks for the ones not known yet. */
interface AppLabels {
    fun labels(): StateFlow<Map<String, String>>

    fun load(packages: List<String>)
}

/** The package name of the app that owns [connection], as the engine reports its process. */
fun packageNameOf(connection: Connection): String? = connection.metadata.process.ifEmpty { null }

/** Finds which app's label a connection needs. */
object AppLabelResolver {
    fun labelFor(connection: Connection): String? = packageNameOf(connection)
}
