/*
 * Exposes LogbookViewModel.onKindChange as a callback that also accepts a null kind.
 */
package app.ui

import app.logbook.LogbookViewModel

internal class KindChangeRef(private val target: LogbookViewModel) : (String?) -> Unit {
    override operator fun invoke(kind: String?) {
        target.onKindChange(kind)
    }
}
