/*
 * A no-argument callback delegating to a method that pops the NavController's back stack once,
 * ignoring its boolean.
 */
package app.ui

import androidx.navigation.NavController

internal class EditorBackRef(private val navController: NavController) : Function0<Unit> {
    override fun invoke(): Unit {
        popBackStack()
    }

    fun popBackStack(): Unit {
        navController.popBackStack()
    }
}
