/*
 * Exposes NavController.popBackStack as a no-argument callback and discards the Boolean result.
 */
package app.ui

import androidx.navigation.NavController

internal class PerAppBackRef(private val navController: NavController) : () -> Unit {
    override operator fun invoke() {
        navController.popBackStack()
    }
}
