/*
 * One row of the clash_profile table: a profile's name, its subscription URL (empty for a local
 * profile), the YAML in use and the YAML last fetched or created (the backup that revert goes
 * back to), the selection, the auto-update settings and the subscription's usage figures, which
 * are stored in the sub_* columns.
 */
package app.database

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import app.subscription.SubscriptionUserInfo

@Entity(tableName = "clash_profile")
data class Profile(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    var name: String = "",
    var url: String = "",
    @ColumnInfo(name = "yaml_content") val yaml: String = "",
    val selected: Boolean = false,
    @ColumnInfo(name = "last_updated") val lastUpdated: Long = 0,
    val tx: Long = 0,
    val rx: Long = 0,
    @ColumnInfo(name = "selected_proxy") val selectedProxy: String = "",
    @ColumnInfo(name = "yaml_backup") val backup: String = "",
    @ColumnInfo(name = "auto_update", defaultValue = "1") val autoUpdate: Boolean = true,
    @ColumnInfo(name = "update_interval_hours", defaultValue = "24") val updateIntervalHours: Int = 24,
    @Embedded(prefix = "sub_") val userInfo: SubscriptionUserInfo = SubscriptionUserInfo.empty(),
)
