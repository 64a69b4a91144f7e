/*
 * Immutable subscribe screen state; every field has a default, so SubscribeUiState() is valid.
 */
package app.subscribe

data class SubscribeUiState(
    val profiles: List<ProfileUi> = emptyList(),
    val busy: Boolean = false,
    /** Rule-set state of the subscribe screen. */
    val ruleSets: RuleSetsUi = RuleSetsUi(),
)
