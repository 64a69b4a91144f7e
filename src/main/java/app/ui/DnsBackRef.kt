/*
 * Exposes NavController.popBackStack as a no-argument callback and ignores its Boolean result.
 */
package app.ui

import androidx.navigation.NavController

internal class DnsBackRef(private val navController: NavController) : () -> Unit {
    override operator fun invoke() {
        navController.popBackStack()
    }
}
