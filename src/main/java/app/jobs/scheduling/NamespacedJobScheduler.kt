/*
 * Narrows a scheduler to one fixed namespace, so calls on the result act only there.
 */
package app.jobs.scheduling

import android.app.job.JobScheduler

internal object NamespacedJobScheduler {
    fun namespaced(jobScheduler: JobScheduler): JobScheduler {
        return jobScheduler.forNamespace("androidx.work.systemjobscheduler")
    }
}
