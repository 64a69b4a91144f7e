/*
 * Periodic background work that refreshes every profile that ProfileUpdatePolicy finds due from
 * its subscription URL. App enqueues it once; KEEP leaves an already scheduled run in place.
 */
package io.github.evrolix.meow.subscription

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.core.AppGraph
import app.logging.Logger
import app.subscription.ProfileUpdatePolicy
import java.io.IOException
import java.util.concurrent.TimeUnit

class SubscriptionUpdateWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {
    /**
     * The time is read once, so every profile is judged against the same instant. A profile that
     * fails is logged, and the loop still goes on to the rest.
     */
    override suspend fun doWork(): Result {
        val repository = AppGraph.profileRepository
        val now = System.currentTimeMillis()
        var failed = false
        for (profile in repository.getAllProfiles()) {
            if (!ProfileUpdatePolicy.shouldUpdate(profile, now)) continue
            try {
                // Only IOException is caught here. Any other exception ends the run early, and the
                // remaining profiles are not refreshed.
                repository.refreshProfile(profile.id)
            } catch (e: IOException) {
                Logger.warn(e, "subscription update of %s failed", profile.name)
                // One failed profile is enough to ask for a retry of the whole run. On the retry,
                // profiles that are no longer due are skipped again.
                failed = true
            }
        }
        // A failed fetch is tried again after WorkManager's backoff.
        return if (failed) Result.retry() else Result.success()
    }

    companion object {
        private const val WORK_NAME = "subscription-update"

        fun enqueue(context: Context) {
            // The work repeats every hour and runs only while a network connection is available.
            val request = PeriodicWorkRequestBuilder<SubscriptionUpdateWorker>(1, TimeUnit.HOURS)
                .setConstraints(
                    Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build(),
                )
                .build()
            // The unique name ties every enqueue call to the same schedule, so calling enqueue
            // again does not start a second periodic job.
            WorkManager.getInstance(context)
                .enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, request)
        }
    }
}
