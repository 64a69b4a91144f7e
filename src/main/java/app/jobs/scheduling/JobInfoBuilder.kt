/*
 * Sets a job builder's required network, or clears it with null.
 */
package app.jobs.scheduling

import android.app.job.JobInfo
import android.net.NetworkRequest

fun setRequiredNetwork(builder: JobInfo.Builder, network: NetworkRequest?) {
    builder.setRequiredNetwork(network)
}
