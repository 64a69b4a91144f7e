/*
 * Stands in for the minified name of androidx.core.app.NotificationCompat (its Builder as d_2):
 * a thin adapter handing each call on to the real builder.
 */
package u5

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationCompat

object k_2 {
    class d_2(context: Context, channelId: String) {
        private val b = NotificationCompat.Builder(context, channelId)

        fun a(icon: Int, title: CharSequence?, intent: PendingIntent?) = apply { b.addAction(icon, title, intent) }
        fun b(): Notification = b.build()
        fun f(category: String?) = apply { b.setCategory(category) }
        fun h(intent: PendingIntent?) = apply { b.setContentIntent(intent) }
        fun i(text: CharSequence?) = apply { b.setContentText(text) }
        fun j(title: CharSequence?) = apply { b.setContentTitle(title) }
        fun l(behavior: Int) = apply { b.setForegroundServiceBehavior(behavior) }
        fun m(localOnly: Boolean) = apply { b.setLocalOnly(localOnly) }
        fun n(ongoing: Boolean) = apply { b.setOngoing(ongoing) }
        fun o(onlyAlertOnce: Boolean) = apply { b.setOnlyAlertOnce(onlyAlertOnce) }
        fun p(priority: Int) = apply { b.setPriority(priority) }
        fun q(showWhen: Boolean) = apply { b.setShowWhen(showWhen) }
        fun r(silent: Boolean) = apply { b.setSilent(silent) }
        fun s(icon: Int) = apply { b.setSmallIcon(icon) }
    }
}
