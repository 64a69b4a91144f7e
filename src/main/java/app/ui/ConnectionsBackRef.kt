/*
 * A no-argument callback whose invoke pops one entry off the NavController's back stack, ignoring
 * the boolean result.
 */
package app.ui

import androidx.navigation.NavController

internal class ConnectionsBackRef(private val navController: NavController) : Function0<Unit> {
    override fun invoke(): Unit {
        popBackStack()
    }

    fun popBackStack(): Unit {
        navController.popBackStack()
    }
}
