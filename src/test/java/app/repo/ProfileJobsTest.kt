package app.repo

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.core.AppGraph
import app.subscription.SubscriptionUserInfo
import io.github.evrolix.meow.database.PrivateDatabase
import io.github.evrolix.meow.subscription.SubscriptionUpdateWorker
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner

/**
 * Start-up, adding profiles and the update worker over the real database (Robolectric's SQLite) and
 * WorkManager.
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class ProfileJobsTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * App.onCreate opens the database by itself (the warm-up read and the scheduler's traffic
     * prune) and enqueues the periodic update worker.
     */
    @Test
    fun a_processStart() {
        idleMainUntil { PrivateDatabase.getInstance().isOpen }
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("subscription-update").get().single()
        assertNotNull(work.periodicityInfo)
        assertEquals(NetworkType.CONNECTED, work.constraints.requiredNetworkType)
    }

    /**
     * A profile added from a subscription URL shows up in the observed list; the update worker
     * refreshes it once it is due, and leaves a profile fetched just now alone.
     */
    @Test
    fun b_addFromUrlThenAutoUpdate() = SubServer().use { server ->
        val repo = AppGraph.profileRepository
        server.body = "mixed-port: 7890\n"
        server.userInfo = "upload=1; download=2; total=10; expire=1900000000"
        val firstList = CompletableDeferred<Unit>()
        val listed = CoroutineScope(Dispatchers.IO).async {
            repo.observeProfiles().onEach { firstList.complete(Unit) }.first { list -> list.any { it.name == "jobs-sub" } }
        }
        runBlocking { firstList.await() }
        val id = runBlocking { repo.importProfile("jobs-sub", server.url()) }.id
        runBlocking { withTimeout(5_000) { listed.await() } }
        val stored = runBlocking { repo.getProfileById(id) }!!
        assertEquals(listOf(server.body, server.body, server.url()), listOf(stored.yaml, stored.backup, stored.url))
        assertEquals(SubscriptionUserInfo(1, 2, 10, 1900000000), stored.userInfo)

        // Last fetched two hours ago with a one-hour interval: due.
        runBlocking(Dispatchers.IO) {
            PrivateDatabase.profileDao().update(
                stored.copy(lastUpdated = System.currentTimeMillis() - 7_200_000, updateIntervalHours = 1),
            )
        }
        val freshId = runBlocking { repo.importProfile("jobs-fresh", server.url("fresh")) }.id
        server.body = "mixed-port: 7891\n"
        server.userInfo = "upload=4; download=4; total=10"
        val workManager = WorkManager.getInstance(app)
        val request = OneTimeWorkRequestBuilder<SubscriptionUpdateWorker>().build()
        workManager.enqueue(request)
        idleMainUntil { workManager.getWorkInfoById(request.id).get()?.state == WorkInfo.State.SUCCEEDED }
        val updated = runBlocking { repo.getProfileById(id) }!!
        assertEquals("mixed-port: 7891\n", updated.yaml)
        assertEquals(SubscriptionUserInfo(4, 4, 10, 0), updated.userInfo)
        assertEquals("mixed-port: 7890\n", runBlocking { repo.getProfileById(freshId) }!!.yaml)
    }
}
