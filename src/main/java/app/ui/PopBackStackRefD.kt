/*
 * A no-argument callback that pops the held NavController's back stack once, throwing away the
 * boolean popBackStack returns.
 */
package app.ui

import androidx.navigation.NavController

internal class PopBackStackRefD(private val navController: NavController) : Function0<Unit> {
    override fun invoke(): Unit {
        popBackStack5()
    }

    fun popBackStack5(): Unit {
        navController.popBackStack()
    }
}
