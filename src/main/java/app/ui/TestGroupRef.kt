/*
 * Exposes ProxyViewModel.onTestGroup as a (String) -> Unit callback for the UI.
 */
package app.ui

import app.proxy.ProxyViewModel

internal class TestGroupRef(private val target: ProxyViewModel) : (String) -> Unit {
    override operator fun invoke(p1: String) {
        target.onTestGroup(p1)
    }
}
