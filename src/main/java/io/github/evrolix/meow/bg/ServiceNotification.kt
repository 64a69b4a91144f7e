/*
 * Builds the VPN service's foreground notification and re-posts it under id 1 after every change.
 * The builder is set up once, then changed by onStateChanged, setProfileName, showStopping and
 * each tick. Both a screen on/off receiver and onStateChanged call updateTicker, which starts or
 * stops a single once-per-second speed loop on the main dispatcher. close ends that loop,
 * unregisters the receiver and removes the notification.
 */
package io.github.evrolix.meow.bg

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.PowerManager
import android.os.SystemClock

import io.github.evrolix.meow.R
import io.github.evrolix.meow.core.MeowCore

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import app.network.SpeedMeter

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat

import app.logging.Logger

/**
 * Ongoing foreground-service notification.
 *
 * While the service is connected and the screen is interactive, the content
 * text is refreshed once per second with the current upload and download
 * speed. The title shows the profile name, or the stock label when it is empty.
 *
 * On SDK >= 26 a dedicated [NotificationChannel] (the [channelId] this
 * object is constructed with) is created with low importance.
 */
class ServiceNotification(private val service: Service, channelId: String) {
    private val notificationManager =
        service.getSystemService(NotificationManager::class.java)
    private val powerManager = service.getSystemService(PowerManager::class.java)
    /**
     * SupervisorJob keeps one failed child from cancelling the scope; close cancels the whole
     * scope, which ends any running tick loop.
     */
    private val scope = CoroutineScope(Dispatchers.Main.immediate + SupervisorJob())

    /**
     * Per-notification state. Start with the static foreground setup and
     * swap in the speed text each tick.
     */
    private val builder = NotificationCompat.Builder(service, channelId).apply {
        setSmallIcon(R.drawable.ic_service_active)
        setContentTitle(service.getText(R.string.forward_success))
        setContentText(service.getText(R.string.vpn_connecting))
        setCategory("service")
        setPriority(NotificationCompat.PRIORITY_LOW)
        setOngoing(true)
        setSilent(true)
        setOnlyAlertOnce(true)
        setShowWhen(false)
        setLocalOnly(true)
        setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE)
        // If this lookup throws or returns null, setContentIntent is never called.
        runCatching {
            service.packageManager.getLaunchIntentForPackage(service.packageName)
        }.getOrNull()?.let { launch ->
            setContentIntent(
                PendingIntent.getActivity(
                    service,
                    0,
                    launch,
                    PendingIntent.FLAG_IMMUTABLE,
                ),
            )
        }
        // The broadcast intent carries this app's package name, so only this app can receive the
        // stop action.
        addAction(
            0,
            service.getText(R.string.stop),
            PendingIntent.getBroadcast(
                service,
                0,
                Intent(VpnServiceState.ACTION_CLOSE).setPackage(service.packageName),
                PendingIntent.FLAG_IMMUTABLE,
            ),
        )
    }

    /**
     * Tracks whether the last state seen by onStateChanged was Connected; updateTicker combines it
     * with powerManager.isInteractive.
     */
    private var connected = false
    /**
     * Non-null from the moment a tick loop is launched until updateTicker cancels it.
     */
    private var ticker: Job? = null

    private val receiver = object : BroadcastReceiver() {
        // Screen on and off broadcasts only re-evaluate whether the tick loop should run.
        override fun onReceive(context: Context, intent: Intent) = updateTicker()
    }

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                NotificationChannel(
                    channelId,
                    service.getString(R.string.service_channel),
                    NotificationManager.IMPORTANCE_LOW,
                ).apply {
                    setShowBadge(false)
                },
            )
        }
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_SCREEN_ON)
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        ContextCompat.registerReceiver(
            service,
            receiver,
            filter,
            Context.RECEIVER_NOT_EXPORTED,
        )
    }

    private fun postNotification() {
        // Posts only when this check passes; otherwise the builder keeps the change, and it
        // appears with the next successful post.
        if (NotificationManagerCompat.from(service).areNotificationsEnabled()) {
            notificationManager.notify(1, builder.build())
        }
    }

    private fun updateSpeed(speed: Speed) {
        builder.setContentText(speed.toDisplayString())
        postNotification()
    }

    private suspend fun tick() {
        // A new meter is made for each loop, so a restarted loop begins without earlier samples; a
        // null result from computeSpeed skips the update.
        val meter = SpeedMeter()
        while (true) {
            meter.computeSpeed(
                MeowCore.nativeGetUploadTraffic(),
                MeowCore.nativeGetDownloadTraffic(),
                SystemClock.elapsedRealtime(),
            )?.let(::updateSpeed)
            // delay is a cancellable suspension point, so cancelling the job ends this otherwise
            // endless loop here.
            delay(1000)
        }
    }

    private fun updateTicker() {
        val run = connected && powerManager.isInteractive
        // Acts only on a transition, so a repeated screen-on broadcast never launches a second
        // loop.
        if (run != (ticker != null)) {
            if (run) {
                ticker = scope.launch { tick() }
            } else {
                ticker?.cancel()
                ticker = null
            }
        }
    }

    fun close() {
        // Cancelling first ends the tick loop, so it posts no further update after the cancel call
        // below.
        scope.cancel()
        service.unregisterReceiver(receiver)
        service.stopForeground(Service.STOP_FOREGROUND_REMOVE)
        notificationManager.cancel(1)
    }

    fun onStateChanged(state: VpnServiceState.State) {
        val isConnected = state == VpnServiceState.State.Connected
        if (isConnected != connected) {
            connected = isConnected
            // Entering Connected resets the text to "↑ 0 B/s  ↓ 0 B/s" before ticking starts, so a
            // speed from an earlier connection is not shown.
            if (isConnected) updateSpeed(Speed.zero)
            updateTicker()
        }
    }

    fun setProfileName(name: String) {
        // Show profile name as title when present, otherwise keep the stock label.
        builder.setContentTitle(name.ifEmpty { service.getString(R.string.forward_success) })
        postNotification()
    }

    fun showStopping() {
        builder.setContentText(service.getText(R.string.vpn_stopping))
        postNotification()
    }

    fun startForeground() {
        // API 34+ requires a foreground service type; 0 is passed below that.
        val fgsType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ServiceInfo.FOREGROUND_SERVICE_TYPE_SYSTEM_EXEMPTED
        } else {
            0
        }
        try {
            ServiceCompat.startForeground(
                service,
                1,
                builder.build(),
                fgsType,
            )
        } catch (e: Exception) {
            // Exceptions are caught and handed on with a message, so startForeground never throws
            // an Exception to its caller.
            Logger.warn(e, "startForeground refused")
        }
    }
}
