/*
 * Exposes ProxyGroupViewModel.onTestGroup as a (String) -> Unit callback for the UI.
 */
package app.ui

import app.proxy.ProxyGroupViewModel

internal class TestGroupRef(private val target: ProxyGroupViewModel) : (String) -> Unit {
    override operator fun invoke(p1: String) {
        target.onTestGroup(p1)
    }
}
