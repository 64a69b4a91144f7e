/*
 * Exposes NavController.popBackStack as a no-argument callback that ignores its result.
 */
package app.ui

import androidx.navigation.NavController

internal class SubscriptionsBackRef(private val navController: NavController) : () -> Unit {
    override operator fun invoke() {
        navController.popBackStack()
    }
}
