/*
 * Exposes ProxyViewModel.onTestGroup as a (String) -> Unit callback for the UI.
 */
package app.ui

import app.proxy.ProxyViewModel

internal class TestGroupRef(private val target: ProxyViewModel) : (String) -> Unit {
    override operator fun invoke(group: String) {
        target.onTestGroup(group)
    }
}
