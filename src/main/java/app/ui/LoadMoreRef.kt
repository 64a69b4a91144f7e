/*
 * Exposes LogbookViewModel.loadMore as a no-argument UI callback.
 */
package app.ui

import app.logbook.LogbookViewModel

internal class LoadMoreRef(private val target: LogbookViewModel) : () -> Unit {
    override operator fun invoke() {
        target.loadMore()
    }
}
