/*
 * Exposes LogbookViewModel.onQueryChange as a (String) -> Unit callback for the UI.
 */
package app.ui

import app.logbook.LogbookViewModel

internal class QueryChangeRef(private val target: LogbookViewModel) : (String) -> Unit {
    override operator fun invoke(query: String) {
        target.onQueryChange(query)
    }
}
