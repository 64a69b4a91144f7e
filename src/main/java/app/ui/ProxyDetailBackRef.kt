/*
 * When invoked, pops one destination off the NavController's back stack through a named method and
 * drops the boolean result.
 */
package app.ui

import androidx.navigation.NavController

internal class ProxyDetailBackRef(private val navController: NavController) : Function0<Unit> {
    override fun invoke(): Unit {
        popBackStack()
    }

    fun popBackStack(): Unit {
        navController.popBackStack()
    }
}
