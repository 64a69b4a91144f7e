/* Stands in for WorkManager's ListenableWorker under a minified name: n(reason) = stop(reason). */
package androidx.work

typealias c_2 = ListenableWorker

fun ListenableWorker.n(reason: Int) = stop(reason)
