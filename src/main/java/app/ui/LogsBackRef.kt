/*
 * Exposes NavController.popBackStack as a no-argument callback that drops its Boolean result.
 */
package app.ui

import androidx.navigation.NavController

internal class LogsBackRef(private val navController: NavController) : () -> Unit {
    override operator fun invoke() {
        navController.popBackStack()
    }
}
