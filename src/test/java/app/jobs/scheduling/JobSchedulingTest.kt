/*
 * Schedules two jobs through NamespacedJobScheduler under Robolectric and reads them back with
 * PendingJobsReader. Job 9001 sets a required network once. Job 9002 sets it and then passes null,
 * so the later call must clear it. Jobs scheduled in the work namespace must not appear in the
 * system scheduler's own listing.
 */
package app.jobs.scheduling

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs scheduled in the work namespace keep (or drop) their required network and are listed there only. */
@RunWith(RobolectricTestRunner::class)
class JobSchedulingTest {
    @Test
    fun namespacedJobsKeepTheirRequiredNetwork() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val system = context.getSystemService(JobScheduler::class.java)
        val scheduler = NamespacedJobScheduler.namespaced(system)
        val network = NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build()
        // Charging is required so the job still has a constraint after the network is cleared,
        // because JobInfo.Builder.build rejects a job with none. Each request is applied to the
        // same builder in order.
        fun job(id: Int, vararg requests: NetworkRequest?) = JobInfo.Builder(id, ComponentName(context, "app.Job"))
            .setRequiresCharging(true).also { builder -> requests.forEach { setRequiredNetwork(builder, it) } }.build()

        scheduler.schedule(job(9001, network))
        scheduler.schedule(job(9002, network, null))
        val pending = PendingJobsReader.listPendingJobs(scheduler).associateBy { it.id }
        assertEquals(network, pending.getValue(9001).requiredNetwork)
        assertNull(pending.getValue(9002).requiredNetwork)
        assertEquals("androidx.work.systemjobscheduler", scheduler.namespace)
        // 9001 was scheduled only through the namespaced scheduler, so the plain scheduler must
        // not list it.
        assertTrue(PendingJobsReader.listPendingJobs(system).none { it.id == 9001 })
    }
}
