/*
 * Each invoke forwards to a method that pops the NavController's back stack once and discards its
 * boolean result.
 */
package app.ui

import androidx.navigation.NavController

internal class PopBackStackRefC(private val navController: NavController) : Function0<Unit> {
    override fun invoke(): Unit {
        popBackStack4()
    }

    fun popBackStack4(): Unit {
        navController.popBackStack()
    }
}
