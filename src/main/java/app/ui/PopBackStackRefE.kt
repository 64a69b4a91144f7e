/*
 * When invoked, pops one destination off the NavController's back stack through a named method and
 * drops the boolean result.
 */
package app.ui

import androidx.navigation.NavController

internal class PopBackStackRefE(private val navController: NavController) : Function0<Unit> {
    override fun invoke(): Unit {
        popBackStack6()
    }

    fun popBackStack6(): Unit {
        navController.popBackStack()
    }
}
