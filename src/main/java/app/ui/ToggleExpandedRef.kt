/*
 * Exposes ProxyViewModel.onToggleExpanded as a (String) -> Unit callback for the UI.
 */
package app.ui

import app.proxy.ProxyViewModel

internal class ToggleExpandedRef(private val target: ProxyViewModel) : (String) -> Unit {
    override operator fun invoke(group: String) {
        target.onToggleExpanded(group)
    }
}
