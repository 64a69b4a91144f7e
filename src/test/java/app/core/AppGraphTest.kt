/*
 * Writes a traffic.jsonl ledger into the app's data directory. It then builds
 * TrafficDetailsViewModel through AppGraph.trafficDetails from two Dest.TrafficDetails routes. For
 * the first route, the filter fields become a TrafficFilter, and the period and grouping names
 * become Period and TrafficGroup. For the second route, names that differ only in case must fall
 * back to defaults. Each view model's uiState is awaited until a report appears, with the
 * Robolectric main looper run in between.
 */
package app.core

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.network.DataPaths
import io.github.evrolix.meow.ui.nav.Dest
import java.io.File
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import meow.ui.trafficdetails.Period
import meow.ui.trafficdetails.TrafficDetailsUiState
import meow.ui.trafficdetails.TrafficDetailsViewModel
import meow.ui.trafficdetails.TrafficFilter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import traffic.TrafficGroup

/** AppGraph.trafficDetails: the ledger's filter, period and grouping come from the route. */
@RunWith(RobolectricTestRunner::class)
class AppGraphTest {
    /** Collects [TrafficDetailsViewModel.uiState] until [done] holds (or 10 s pass), running the main looper. */
    private fun TrafficDetailsViewModel.await(done: (TrafficDetailsUiState) -> Boolean): TrafficDetailsUiState {
        var last = uiState.value
        // Unconfined starts the collection at once on this thread, so each emission updates last
        // as it happens. The job is cancelled before returning so the collector doesn't outlive
        // the call.
        val job = CoroutineScope(Dispatchers.Unconfined).launch { uiState.collect { last = it } }
        val end = System.currentTimeMillis() + 10_000
        while (!done(last) && System.currentTimeMillis() < end) {
            // Idling the main looper runs the work posted to the main thread, which Robolectric
            // doesn't run on its own here.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        job.cancel()
        return last
    }

    @Test
    fun trafficDetailsBuildsFilterPeriodAndGroupingFromRoute() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        fun line(host: String, app: String, policy: String, network: String) =
            """{"date":"${LocalDate.now()}","host":"$host","app":"$app","policy":"$policy","network":"$network","upload":1}"""
        File(DataPaths.dataDir(app), "traffic.jsonl").apply { parentFile?.mkdirs() }.writeText(listOf(
            line("h.test", "com.a", "P", "Wi-Fi"), line("h.test", "com.b", "P", "Wi-Fi"),
            line("h.test", "com.c", "P", "Cellular"), line("h.test", "com.d", "DIRECT", "Wi-Fi"),
            line("x.test", "com.e", "P", "Wi-Fi"),
        ).joinToString("\n"))

        // The pinned host can't be the grouping: the first unpinned one (App) takes its place.
        val vm = AppGraph.trafficDetails(Dest.TrafficDetails("ThisMonth", "Host", "h.test", null, "P", "Wi-Fi"))
        assertEquals(TrafficFilter("h.test", null, "P", "Wi-Fi"), vm.filter)
        val state = vm.await { it.report != null }
        assertEquals(Period.ThisMonth, state.period)
        assertEquals(TrafficGroup.App, state.group)
        assertEquals(listOf("com.a", "com.b"), state.report?.rows?.map { it.name }?.sorted())

        // Names that are no entry's exact name fall back to Today and Host.
        val plain = AppGraph.trafficDetails(Dest.TrafficDetails(period = "thismonth", by = "host", app = "com.e"))
        assertEquals(TrafficFilter(app = "com.e"), plain.filter)
        val all = plain.await { it.report != null }
        assertEquals(Period.Today to TrafficGroup.Host, all.period to all.group)
        assertEquals(listOf("x.test"), all.report?.rows?.map { it.name })
    }
}
