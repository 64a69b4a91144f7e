/*
 * Exposes NavController.popBackStack as a no-argument callback and ignores whether anything was
 * popped.
 */
package app.ui

import androidx.navigation.NavController

internal class LogbookBackRef(private val navController: NavController) : () -> Unit {
    override operator fun invoke() {
        navController.popBackStack()
    }
}
