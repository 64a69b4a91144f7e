/*
 * A no-argument callback that pops the held NavController's back stack once, throwing away the
 * boolean popBackStack returns.
 */
package app.ui

import androidx.navigation.NavController

internal class RulesBackRef(private val navController: NavController) : Function0<Unit> {
    override fun invoke(): Unit {
        popBackStack()
    }

    fun popBackStack(): Unit {
        navController.popBackStack()
    }
}
