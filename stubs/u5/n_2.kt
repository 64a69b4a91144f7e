/*
 * Stands in for the minified name of androidx.core.app.NotificationManagerCompat: b = from,
 * a = areNotificationsEnabled.
 */
package u5

import android.content.Context
import androidx.core.app.NotificationManagerCompat

class n_2(private val m: NotificationManagerCompat) {
    fun a(): Boolean = m.areNotificationsEnabled()

    companion object {
        fun b(context: Context) = n_2(NotificationManagerCompat.from(context))
    }
}
