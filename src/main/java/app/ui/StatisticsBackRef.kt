/*
 * Exposes NavController.popBackStack as a no-argument callback and discards whether anything was
 * popped.
 */
package app.ui

import androidx.navigation.NavController

internal class StatisticsBackRef(private val navController: NavController) : () -> Unit {
    override operator fun invoke() {
        navController.popBackStack()
    }
}
