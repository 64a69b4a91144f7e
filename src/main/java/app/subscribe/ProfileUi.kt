/*
 * Immutable snapshot of one subscription profile for display, covering its identity, source URL,
 * selection, update timing and flags about stored content.
 */
package app.subscribe

import app.subscription.SubscriptionUserInfo

data class ProfileUi(
    val id: Long,
    val name: String,
    val url: String,
    val selected: Boolean,
    val lastUpdated: Long,
    val hasYaml: Boolean,
    val hasBackup: Boolean,
    val userInfo: SubscriptionUserInfo,
    val autoUpdate: Boolean,
    val updateIntervalHours: Int,
    val hasLocalEdits: Boolean,
    val declaresRuleSets: Boolean,
)
