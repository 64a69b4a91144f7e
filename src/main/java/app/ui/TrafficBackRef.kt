/*
 * Exposes NavController.popBackStack as a no-argument callback and drops its Boolean result.
 */
package app.ui

import androidx.navigation.NavController

internal class TrafficBackRef(private val navController: NavController) : () -> Unit {
    override operator fun invoke() {
        navController.popBackStack()
    }
}
