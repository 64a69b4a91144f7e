/*
 * Each invoke forwards to a method that pops the NavController's back stack once and discards its
 * boolean result.
 */
package app.ui

import androidx.navigation.NavController

internal class ConnectionDetailBackRef(private val navController: NavController) : Function0<Unit> {
    override fun invoke(): Unit {
        popBackStack()
    }

    fun popBackStack(): Unit {
        navController.popBackStack()
    }
}
