/*
 * Runs SubscriptionUpdateWorker once through WorkManager against two local subscription servers
 * and checks which stored profiles received the new YAML. Three profiles are imported while both
 * servers serve the same body, and their update times are backdated. Then one server changes its
 * body and the other starts answering 500. After the run, the worker's request must be queued
 * again, and only the due profile on the working server holds the new body.
 */
package io.github.evrolix.meow.subscription

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.core.AppGraph
import app.repo.SubServer
import app.repo.idleMainUntil
import io.github.evrolix.meow.database.PrivateDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The update worker through WorkManager: due profiles are fetched, one that isn't due is left; a
 * failed fetch doesn't stop the others and asks WorkManager to retry.
 */
@RunWith(RobolectricTestRunner::class)
class SubscriptionUpdateWorkerTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun refreshesDueProfilesLeavesOthersAndRetriesAFailedFetch() = SubServer().use { ok ->
        SubServer().use { broken ->
            val repo = AppGraph.profileRepository
            ok.body = "mixed-port: 7001\n"
            broken.body = ok.body
            fun add(name: String, server: SubServer, dueMs: Long) = runBlocking(Dispatchers.IO) {
                val p = repo.importProfile(name, server.url(name))
                // Backdating lastUpdated by dueMs with a one-hour interval makes 7_200_000 ms (two
                // hours) due and 60_000 ms (one minute) not due.
                PrivateDatabase.profileDao().update(p.copy(lastUpdated = System.currentTimeMillis() - dueMs, updateIntervalHours = 1))
                p.id
            }
            val failing = add("w-broken", broken, 7_200_000)
            val due = add("w-due", ok, 7_200_000)
            val fresh = add("w-fresh", ok, 60_000)
            ok.body = "mixed-port: 7002\n"
            broken.status = 500

            val workManager = WorkManager.getInstance(app)
            val request = OneTimeWorkRequestBuilder<SubscriptionUpdateWorker>().build()
            workManager.enqueue(request)
            idleMainUntil {
                // One finished attempt with the state back at ENQUEUED is the retry the worker
                // asked for after the failed fetch; a plain success would leave the request
                // SUCCEEDED.
                workManager.getWorkInfoById(request.id).get()!!.let { it.runAttemptCount == 1 && it.state == WorkInfo.State.ENQUEUED }
            }
            fun yaml(id: Long) = runBlocking { repo.getProfileById(id) }!!.yaml
            assertEquals(listOf("mixed-port: 7002\n", "mixed-port: 7001\n", "mixed-port: 7001\n"), listOf(yaml(due), yaml(fresh), yaml(failing)))
        }
    }
}
