/*
 * Exposes ProxyGroupViewModel.onToggleExpanded as a (String) -> Unit callback for the UI.
 */
package app.ui

import app.proxy.ProxyGroupViewModel

internal class ToggleExpandedRef(private val target: ProxyGroupViewModel) : (String) -> Unit {
    override operator fun invoke(p1: String) {
        target.onToggleExpanded(p1)
    }
}
