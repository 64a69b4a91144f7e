/*
 * Exposes ProxyViewModel.onSelectNode as a two-string callback, passing both arguments
 * through in the same order.
 */
package app.ui

import app.proxy.ProxyViewModel

internal class SelectNodeRef(private val target: ProxyViewModel) : (String, String) -> Unit {
    override operator fun invoke(group: String, node: String) {
        target.onSelectNode(group, node)
    }
}
