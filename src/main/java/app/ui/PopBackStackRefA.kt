/*
 * Pops the held NavController's back stack once per call, dropping the boolean that popBackStack
 * returns.
 */
package app.ui

import androidx.navigation.NavController

internal class PopBackStackRefA(private val navController: NavController) : Function0<Unit> {
    override fun invoke(): Unit {
        popBackStack2()
    }

    fun popBackStack2(): Unit {
        navController.popBackStack()
    }
}
