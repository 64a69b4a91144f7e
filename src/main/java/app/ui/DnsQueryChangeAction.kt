/*
 * Passes query text to DnsViewModel.onQueryChange, wrapped as a one-argument function that UI
 * callbacks can hold.
 */
package app.ui

import app.dns.DnsViewModel
import kotlin.Function1

internal class DnsQueryChangeAction(private val receiver: DnsViewModel) : Function1<String, Unit> {
    override fun invoke(query: String) {
        dnsQueryChange(query)
    }

    private fun dnsQueryChange(query: String) {
        receiver.onQueryChange(query)
    }

}
