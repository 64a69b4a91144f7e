/*
 * Returns every job the given scheduler still has pending, unfiltered.
 */
package app.jobs.scheduling

import android.app.job.JobInfo
import android.app.job.JobScheduler

internal object PendingJobsReader {
    fun listPendingJobs(jobScheduler: JobScheduler): List<JobInfo> {
        return jobScheduler.allPendingJobs
    }
}
