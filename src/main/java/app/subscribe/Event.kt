/*
 * One-off results of the subscriptions screen, shown as snackbars by the screen's collector. The
 * rule-set update results are events as well: a full success counts the updated sets, a partial
 * one counts the failures.
 */
package app.subscribe

sealed interface Event {
    data class Duplicated(val name: String) : Event
    data class Refreshed(val name: String) : Event
    data class Added(val name: String) : Event
    data class Removed(val name: String) : Event
    data class Selected(val name: String) : Event
    data class Message(val value: String) : Event

    /** Counts the rule sets that were updated. */
    sealed interface Plurals : Event { val count: Int }

    /** Counts the rule sets that failed to update. */
    sealed interface Counted : Event { val count: Int }
}

/** Outcome of updating every HTTP rule set. */
sealed interface UpdateResult : Event {
    data class Success(override val count: Int) : UpdateResult, Event.Plurals
    data class Partial(val failed: Int) : UpdateResult, Event.Counted {
        override val count: Int get() = failed
    }
}
