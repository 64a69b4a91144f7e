/*
 * Pops the held NavController's back stack once per call, dropping the boolean that popBackStack
 * returns.
 */
package app.ui

import androidx.navigation.NavController

internal class TrafficDetailsBackRef(private val navController: NavController) : Function0<Unit> {
    override fun invoke(): Unit {
        popBackStack()
    }

    fun popBackStack(): Unit {
        navController.popBackStack()
    }
}
