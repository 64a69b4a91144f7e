/*
 * Drives ProfileRepository, TrafficHistoryRepository, ConfigCodec and PerAppRepository against the
 * Robolectric-backed database and a loopback SubServer. After each step the test reads state back
 * from storage, by id through the repository or directly through the DAO, so each assertion checks
 * what was persisted. Fetches go to SubServer, whose status, body and userInfo are changed between
 * steps to produce updates and HTTP failures.
 */
package app.repo

import app.core.AppGraph
import app.database.Profile
import app.repo.ConfigCodec.ParseResult
import app.subscription.ProfileUpdatePolicy.isChanged
import io.github.evrolix.meow.database.PrivateDatabase
import java.io.IOException
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import storage.DailyTraffic

/** The rules the profile, traffic and per-app jobs rest on, over the real database. */
@RunWith(RobolectricTestRunner::class)
class ProfileRulesTest {
    /**
     * A getter, not a stored field, so every use reads AppGraph.profileRepository afresh.
     */
    private val repo get() = AppGraph.profileRepository

    /**
     * The non-null assertion makes a missing id fail right at the lookup with a
     * NullPointerException.
     */
    private suspend fun get(id: Long): Profile = repo.getProfileById(id)!!

    /** Select keeps one profile selected; duplicate copies the YAML in use; revert goes back to the backup. */
    @Test
    fun selectDuplicateEditRevert() = runBlocking {
        val a = repo.createProfile("rules-a", "a: 1\n")
        val b = repo.createProfile("rules-b", "b: 1\n")
        repo.selectProfile(a.id)
        repo.selectProfile(b.id)
        // Selecting b after a leaves b as the only selected profile among all stored ones.
        assertEquals(listOf(b.id), repo.getAllProfiles().filter { it.selected }.map { it.id })

        repo.updateYaml(b.id, "b: 2\n")
        // updateYaml makes the profile count as changed; the earlier text b: 1 stays available for
        // revertYaml below.
        assertTrue(isChanged(get(b.id)))
        val copy = get(repo.duplicateProfile(b.id, "rules-b copy")!!.id)
        // The copy has an empty url and takes the edited YAML as both yaml and backup, so it
        // starts out unchanged.
        assertEquals(listOf("rules-b copy", "", "b: 2\n", "b: 2\n"), listOf(copy.name, copy.url, copy.yaml, copy.backup))
        assertFalse(copy.selected)

        // revertYaml returns the restored text, b: 1, not the edited b: 2, and leaves the profile
        // selected.
        assertEquals("b: 1\n", repo.revertYaml(b.id))
        get(b.id).let { assertFalse(isChanged(it)); assertTrue(it.selected) }

        // Missing ids: nothing to duplicate, revert or delete.
        assertNull(repo.duplicateProfile(-1, "none"))
        // For an unknown id, duplicate and delete give null while revert gives an empty string; a
        // delete that finds its profile returns Unit.
        assertEquals("", repo.revertYaml(-1))
        assertNull(repo.deleteProfile(-1))
        assertEquals(Unit, repo.deleteProfile(a.id))
        assertNull(repo.getProfileById(a.id))
    }

    /** Refresh keeps local edits unless forced; HTTP 404 leaves the profile as it was and imports nothing. */
    @Test
    fun refreshAndHttpErrors() = SubServer().use { server ->
        runBlocking {
            server.body = "v: 1\n"
            val id = repo.importProfile("rules-sub", server.url()).id
            repo.updateYaml(id, "mine: 1\n")
            server.body = "v: 2\n"
            server.userInfo = "total=5"
            // Without force, the local edit stays in yaml, the fetched v: 2 goes into backup, and
            // the header's total=5 is stored in userInfo.
            repo.refreshProfile(id)
            get(id).let {
                assertEquals(listOf("mine: 1\n", "v: 2\n"), listOf(it.yaml, it.backup))
                assertEquals(5L, it.userInfo.total)
            }
            // force = true replaces the local edit with the fetched text.
            repo.refreshProfile(id, force = true)
            assertEquals("v: 2\n", get(id).yaml)

            server.status = 404
            server.body = "gone"
            val before = get(id)
            // A 404 surfaces as an IOException from both refresh and import; the stored profile
            // still equals its earlier copy and the profile count is unchanged.
            assertTrue(runCatching { repo.refreshProfile(id) }.exceptionOrNull() is IOException)
            assertEquals(before, get(id))
            val count = repo.getAllProfiles().size
            assertTrue(runCatching { repo.importProfile("rules-404", server.url()) }.exceptionOrNull() is IOException)
            assertEquals(count, repo.getAllProfiles().size)
        }
    }

    /** Today is that day's row (replaced on rewrite), this month sums from the 1st, prune drops rows older than 31 days. */
    @Test
    fun trafficTodayMonthPrune() = runBlocking(Dispatchers.IO) {
        val dao = PrivateDatabase.dailyTrafficDao()
        val history = TrafficHistoryRepository()
        val today = LocalDate.now()
        // Null when today is the 1st, so in that case no separate first-day row is written and the
        // month total is today's row alone.
        val first = today.withDayOfMonth(1).takeIf { it != today }
        // The last day of the previous month: at most 31 days old, so prune keeps it, but
        // thisMonth leaves it out.
        val lastMonth = today.withDayOfMonth(1).minusDays(1)
        fun put(day: LocalDate, tx: Long, rx: Long) = dao.insert(DailyTraffic(day.toString(), tx, rx))

        assertEquals(TrafficTotals.zero, history.today())
        put(today, 1, 1)
        // The second insert for the same day replaces the first, so today reads 10/20, not 11/21.
        put(today, 10, 20)
        first?.let { put(it, 3, 4) }
        put(lastMonth, 100, 100)
        put(today.minusDays(40), 7, 7)
        assertEquals(TrafficTotals(10, 20), history.today())
        // Month sum: today's 10/20 plus the 1st's 3/4 gives 13/24; the previous month's 100/100
        // and the 40-day-old row are not counted.
        assertEquals(if (first != null) TrafficTotals(13, 24) else TrafficTotals(10, 20), history.thisMonth())

        history.prune()
        // Only the 40-day-old row is removed, and the rest are expected oldest first.
        assertEquals(listOfNotNull(lastMonth, first, today).map { it.toString() }, dao.getEntriesSince("").map { it.date })
    }

    /** The per-app list text: format/parse round trip, legacy headers, no header, empty input; the stored config. */
    @Test
    fun perAppCodecAndStore() = runBlocking {
        val packages = listOf("com.a", "org.b")
        for (mode in ProxyMode.entries) {
            // For each ProxyMode, format followed by parse gives back the mode and the packages as
            // a set.
            assertEquals(ParseResult(mode, packages.toSet()), ConfigCodec.parse(ConfigCodec.format(mode, packages)))
        }
        // A leading byte-order mark, a comment line, a blank line, surrounding spaces and a
        // repeated package are all accepted; the header true maps to Bypass.
        assertEquals(ParseResult(ProxyMode.Bypass, setOf("com.a")), ConfigCodec.parse("\uFEFF# list\ntrue\n\n  com.a \ncom.a\n"))
        // false alone maps to Proxy with no packages.
        assertEquals(ParseResult(ProxyMode.Proxy, emptySet()), ConfigCodec.parse("false"))
        // Without a header the mode is null and every line is read as a package.
        assertEquals(ParseResult(null, setOf("com.a", "org.b")), ConfigCodec.parse("com.a\norg.b\n"))
        // Empty or comment-only text parses to null rather than to an empty result.
        assertNull(ConfigCodec.parse(""))
        assertNull(ConfigCodec.parse(" \n# only a comment\n"))

        val store = PerAppRepository()
        // A fresh store loads the default PerAppConfig; the saved value is then read back through
        // a second PerAppRepository instance.
        assertEquals(PerAppConfig(), store.load())
        store.save(PerAppConfig(ProxyMode.Bypass, setOf("com.a")))
        assertEquals(PerAppConfig(ProxyMode.Bypass, setOf("com.a")), PerAppRepository().load())
    }
}
