/*
 * Drives MainActivity through ActivityScenario and Compose test nodes to add, edit, refresh,
 * duplicate, delete, export, import, share and scan subscription profiles and to use the YAML
 * editor. Each test checks both on-screen messages and rows read straight from the profile DAO. A
 * loopback HttpServer answers from the pages map and counts hits per path, so each test serves the
 * YAML it expects and can remove a page to make fetches fail. start empties the profile table
 * before each test, and end closes the activity and stops the server. waitFor pumps the host and
 * advances the main looper on every poll, so timed UI steps can progress while the test waits.
 */
package app.subscribe

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.core.AppGraph
import app.database.Profile
import app.qrcode.CameraFrames
import app.qrcode.QrDecoder
import app.qrcode.toBitmap
import app.torlavio.EngineScenario
import com.google.zxing.RGBLuminanceSource
import com.sun.net.httpserver.HttpServer
import io.github.evrolix.meow.Host
import io.github.evrolix.meow.MainActivity
import io.github.evrolix.meow.bg.VpnServiceState.State
import io.github.evrolix.meow.database.PrivateDatabase
import io.github.evrolix.meow.savePng
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowVpnService

/**
 * Subscriptions and the YAML editor through MainActivity, Subscriptions opened from
 * Home's top-bar action, with the subscriptions and rule providers served on loopback.
 * The default screen size: with a size qualifier, text fields in dialogs never idle (Robolectric #8460).
 */
@RunWith(RobolectricTestRunner::class)
class SubscriptionsAndEditorTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private var scenario: ActivityScenario<MainActivity>? = null
    /**
     * Reads the activity out of the scenario's callback; fails if no scenario has been launched.
     */
    private val activity: MainActivity get() { var a: MainActivity? = null; scenario!!.onActivity { a = it }; return a!! }

    /** Paths served and how often each was asked for; a path not in [pages] answers 404. */
    private val pages = ConcurrentHashMap<String, String>()
    /**
     * Counted for every requested path, including those that answer 404; merge starts a new path
     * at 1.
     */
    private val hits = ConcurrentHashMap<String, Int>()
    /**
     * Bound to port 0, so the system picks a free port, which url reads back from the server's
     * address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            val path = ex.requestURI.path
            hits.merge(path, 1, Int::plus)
            val body = pages[path]?.toByteArray()
            // A length of -1 tells HttpServer that the response has no body, as for a 404.
            ex.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            ex.responseBody.use { if (body != null) it.write(body) }
        }
        start()
    }

    private fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"
    /**
     * By default each path gets its own rule-mode YAML, with the path in its comment line; the
     * text is returned so tests compare against exactly what was served.
     */
    private fun serve(path: String, yaml: String = "mode: rule\nrules:\n  - MATCH,DIRECT # $path\n") = yaml.also { pages[path] = it }
    /**
     * Reads on the IO dispatcher directly from the DAO, so assertions see what was persisted
     * rather than what the screen shows.
     */
    private fun stored(): List<Profile> = runBlocking(Dispatchers.IO) { PrivateDatabase.profileDao().getAll() }
    /**
     * Fetches nodes instead of asserting, so it can be polled without throwing while nothing
     * matches yet.
     */
    private fun has(m: SemanticsMatcher) = compose.onAllNodes(m).fetchSemanticsNodes().isNotEmpty()

    /** Waits for [m] and [condition], moving the main clock on (debounces, snackbar timeouts). */
    private fun waitFor(m: SemanticsMatcher, condition: () -> Boolean = { true }) = compose.waitUntil(15_000) {
        // Each poll runs Host.pump and moves the main looper 100 ms on; condition is checked
        // before the node lookup.
        Host.pump(app)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        condition() && has(m)
    }

    /** Clicks through the control's click action, as a snackbar may lie over it. */
    private fun tap(tag: String) = compose.onNodeWithTag(tag).performScrollTo().performSemanticsAction(SemanticsActions.OnClick)

    @Before
    fun start() {
        // Removes every profile, so tests start with an empty table; later calls such as
        // stored().single() rely on this.
        runBlocking(Dispatchers.IO) { PrivateDatabase.profileDao().run { getAll().forEach { delete(it) } } }
    }

    @After
    fun end() {
        // Skipped when the test never launched an activity.
        scenario?.close()
        server.stop(0)
    }

    private fun launch(intent: Intent = Intent(app, MainActivity::class.java)) {
        scenario?.close()
        // setClassName pins the target to MainActivity, also for an ACTION_VIEW link intent built
        // without a class.
        scenario = ActivityScenario.launch(intent.setClassName(app, MainActivity::class.java.name))
    }

    private fun openSubscriptions() {
        // Reuses an activity that is already open and launches the default one otherwise.
        if (scenario == null) launch()
        waitFor(hasTestTag("home_subscriptions"))
        compose.onNodeWithTag("home_subscriptions").performClick()
        waitFor(hasTestTag("subscribe_add"))
    }

    /**
     * Imports from the loopback server at the path /name; the page has to be served first, or the
     * fetch gets a 404.
     */
    private fun subscription(name: String): Long = runBlocking { AppGraph.profileRepository.importProfile(name, url("/$name")) }.id
    /**
     * A local profile with no URL, created directly through the repository.
     */
    private fun local(name: String, yaml: String): Long = runBlocking { AppGraph.profileRepository.createProfile(name, yaml) }.id

    /** Opens Subscriptions and selects profile [id] there. */
    private fun openSelected(id: Long, name: String) {
        openSubscriptions()
        waitFor(hasTestTag("subscribe_profile_$id"))
        tap("subscribe_profile_$id")
        // Both the snackbar and the stored selected flag must show the selection before the test
        // goes on.
        waitFor(hasText("Subscribe selected: $name")) { stored().single { it.id == id }.selected }
    }

    /** A subscription [name] served at /[name], opened and selected on the screen. */
    private fun openWithProfile(name: String, yaml: String = serve("/$name")): Long {
        // Needed when the caller passes its own yaml without serving it; with the default, serve
        // has already stored the same text.
        pages["/$name"] = yaml
        return subscription(name).also { openSelected(it, name) }
    }

    @Test
    fun addFromUrlWithTheDialogChecks() {
        openSubscriptions()
        // A URL that does not answer: the error is shown and nothing is stored.
        tap("subscribe_add")
        compose.onNodeWithTag("subscription_dialog_url").performTextInput(url("/missing"))
        compose.onNodeWithTag("subscription_dialog_confirm").performClick()
        // The failed fetch's HTTP status reaches the dialog as text, and no profile is stored.
        waitFor(hasText("HTTP 404"))
        assertEquals(emptyList<Profile>(), stored())

        val yaml = serve("/sub")
        tap("subscribe_add")
        // Confirm is disabled before a URL is entered.
        val confirm = compose.onNodeWithTag("subscription_dialog_confirm").assertIsNotEnabled()
        compose.onNodeWithTag("subscription_dialog_paste").performClick()
        // Pasting from an empty clipboard shows a message instead of filling the field.
        waitFor(hasText("Clipboard empty"))
        activity.getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText(null, url("/sub")))
        compose.onNodeWithTag("subscription_dialog_paste").performClick()
        // A cleared interval is invalid and keeps confirm disabled; 6h is then accepted and stored
        // as 6 hours.
        compose.onNodeWithTag("subscription_dialog_interval").performTextReplacement("")
        waitFor(hasText("Subscribe interval invalid"))
        confirm.assertIsNotEnabled()
        compose.onNodeWithTag("subscription_dialog_interval").performTextInput("6h")
        confirm.assertIsEnabled().performClick()
        // A blank name is generated; the first profile becomes the selected one.
        waitFor(hasText("Subscribe added: meow-", substring = true)) { stored().isNotEmpty() }
        val p = stored().single()
        assertTrue(p.name, p.name.matches(Regex("meow-[a-z]{6}")))
        // URL, served YAML, selected flag and interval are compared as strings in one list, so a
        // failure shows all four.
        assertEquals(listOf(url("/sub"), yaml, "true", "6"), listOf(p.url, p.yaml, "${p.selected}", "${p.updateIntervalHours}"))
    }

    @Test
    fun selectEditRefreshDuplicateAndDeleteWithConfirm() {
        serve("/other")
        val other = subscription("other")
        val id = openWithProfile("mine")
        // other was imported before mine was selected on the screen, and it stays unselected.
        assertEquals(false, stored().single { it.id == other }.selected)

        tap("subscribe_edit")
        compose.onNodeWithTag("subscription_dialog_name").performTextReplacement("renamed")
        // Changing the URL makes confirm fetch the new address, so the stored yaml becomes the
        // page at /moved.
        compose.onNodeWithTag("subscription_dialog_url").performTextReplacement(url("/moved"))
        // Served after the URL is typed but before confirm is clicked, when the fetch happens.
        val moved = serve("/moved")
        compose.onNodeWithTag("subscription_dialog_confirm").performClick()
        waitFor(hasText("renamed")) { stored().single { it.id == id }.yaml == moved }
        assertEquals(url("/moved"), stored().single { it.id == id }.url)

        // A different body at the same path, so the refresh shows up as a change in the stored
        // yaml.
        val fresh = serve("/moved", "mode: global\n")
        tap("subscribe_refresh")
        waitFor(hasText("Subscribe refreshed: renamed")) { stored().single { it.id == id }.yaml == fresh }

        tap("subscribe_duplicate")
        // The copy is named from the Subscribe copy name text plus the profile name, and it holds
        // the refreshed YAML.
        waitFor(hasText("Subscribe duplicated: Subscribe copy name renamed"))
        assertEquals(fresh, stored().single { it.name == "Subscribe copy name renamed" }.yaml)

        tap("subscribe_delete")
        // Delete needs the confirm step; afterwards other and the copy remain, hence 2.
        compose.onNodeWithTag("subscribe_delete_confirm").performClick()
        waitFor(hasText("Subscribe removed: renamed")) { stored().none { it.id == id } }
        assertEquals(2, stored().size)
    }

    /** Taps [control], checks the picker it starts ([action]) and answers it with document [name]. */
    private fun pick(control: String, action: String, name: String): Intent {
        tap(control)
        compose.waitForIdle()
        // Robolectric records the started picker activity instead of showing it, so the test can
        // inspect its intent and answer it.
        val shadow = shadowOf(activity)
        val request = shadow.nextStartedActivityForResult
        assertEquals(action, request.intent.action)
        // Answers with a content URI under docs.test, the URI the test's resolver streams are
        // registered for.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(document(name)))
        return request.intent
    }

    private fun document(name: String) = Uri.parse("content://docs.test/$name")

    @Test
    fun exportToFileAndImportFromFile() {
        val yaml = serve("/ex")
        openWithProfile("ex", yaml)
        val resolver = shadowOf(activity.contentResolver)
        // The exported bytes land in this stream, registered for the URI the picker answer
        // returns.
        val out = ByteArrayOutputStream().also { resolver.registerOutputStream(document("out.yaml"), it) }
        val asked = pick("subscribe_export", Intent.ACTION_CREATE_DOCUMENT, "out.yaml")
        // The suggested file name is the profile name plus .yaml.
        assertEquals("ex.yaml", asked.getStringExtra(Intent.EXTRA_TITLE))
        waitFor(hasText("Export success"))
        assertEquals(yaml, out.toString())

        // A file the engine refuses is reported and not stored; a good one is added under its file name.
        resolver.registerInputStream(document("bad.yaml"), "mode: sideways\n".byteInputStream())
        pick("subscribe_import", Intent.ACTION_OPEN_DOCUMENT, "bad.yaml")
        // The validator's message for the unknown mode is shown on the screen.
        waitFor(hasText("unknown mode: sideways"))
        resolver.registerInputStream(document("local.yaml"), "mode: direct\n".byteInputStream())
        pick("subscribe_import", Intent.ACTION_OPEN_DOCUMENT, "local.yaml")
        waitFor(hasText("Subscribe added: local.yaml")) { stored().any { it.name == "local.yaml" } }
        // A profile imported from a file has no URL and keeps the file's text.
        assertEquals(listOf("", "mode: direct\n"), stored().single { it.name == "local.yaml" }.let { listOf(it.url, it.yaml) })
        assertTrue(stored().none { it.name == "bad.yaml" })
    }

    /** QR pixels need the native graphics; not set for the class, as its dialogs' text fields then never idle. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun shareAsQrShowsTheUrlAndCopiesIt() {
        openWithProfile("qr")
        tap("subscribe_share_qr")
        waitFor(hasTestTag("subscription_qr_image"))
        // The dialog's window as drawn (captureToImage does not finish under Robolectric).
        val window = ShadowDialog.getLatestDialog().window!!.decorView
        // The dialog window is drawn into a bitmap and decoded with the thorough pass.
        val image = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888).also { window.draw(Canvas(it)) }
        assertEquals(url("/qr"), decode(image))
        compose.onNodeWithTag("subscription_qr_copy").performClick()
        // The copy button puts the subscription URL on the clipboard.
        assertEquals(url("/qr"), activity.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
    }

    private fun decode(b: Bitmap): String? {
        val argb = IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) }
        // true selects the thorough pass, which also reads inverted codes.
        return QrDecoder.decode(RGBLuminanceSource(b.width, b.height, argb), true)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun scannedQrOpensTheInstallDialog() {
        val yaml = serve("/scan")
        // The code is drawn at scale 4 and saved to the cache directory; its path is handed to
        // CameraFrames.imageFile before the scan starts.
        val png = QrDecoder.encodeQr(url("/scan"))!!.toBitmap(4).savePng(File(app.cacheDir, "qr.png"))
        try {
            openSubscriptions()
            // Set before the scan is tapped; the finally block clears it again even if the test
            // fails.
            CameraFrames.imageFile = png.path
            tap("subscribe_scan")
            // The scan asks for the camera first, and the user allows it.
            waitFor(hasTestTag("scan_screen")) { shadowOf(activity).lastRequestedPermission != null }
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
            val request = shadowOf(activity).lastRequestedPermission
            // Robolectric does not answer permission requests, so the test grants CAMERA and
            // passes the result to the activity by hand.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
            waitFor(hasText(url("/scan")))
            // Once the code is read, the scan screen is gone and the install dialog shows the URL.
            assertTrue(!has(hasTestTag("scan_screen")))
            compose.onNodeWithTag("install_config_confirm").performClick()
            waitFor(hasText("Subscribe added: meow-", substring = true)) { stored().isNotEmpty() }
            assertEquals(listOf(url("/scan"), yaml), stored().single().let { listOf(it.url, it.yaml) })
        } finally {
            CameraFrames.imageFile = null
        }
    }

    @Test
    fun installFromLink() {
        val yaml = serve("/link")
        // An ACTION_VIEW launch of a meow link carrying url and name opens the install dialog
        // directly.
        launch(Intent(Intent.ACTION_VIEW, Uri.parse("meow://install-config?url=${Uri.encode(url("/link"))}&name=Linked")))
        waitFor(hasText(url("/link")))
        compose.onNodeWithTag("install_config_confirm").performClick()
        waitFor(hasText("Subscribe added: Linked")) { stored().isNotEmpty() }
        // After the install, the Subscriptions screen is shown and the first profile is the
        // selected one.
        assertTrue(has(hasTestTag("subscribe_add")))
        assertEquals(listOf("Linked", yaml, "true"), stored().single().let { listOf(it.name, it.yaml, "${it.selected}") })

        launch(Intent(Intent.ACTION_VIEW, Uri.parse("meow://install-config?name=NoUrl")))
        // A link without url shows the error, and the single earlier profile is still the only
        // one.
        waitFor(hasText("Subscribe error missing url"))
        assertEquals(1, stored().size)
    }

    @Test
    fun updateRuleSetsCountsUpdatedAndFailedSets() {
        serve("/a.yaml", "payload:\n  - '+.ads.test'\n")
        serve("/b.yaml", "payload:\n  - '+.track.test'\n")
        // Two HTTP rule providers served from the loopback server, with a free port for
        // mixed-port.
        val yaml = """
            mixed-port: ${EngineScenario.freePort()}
            rule-providers:
              a: {type: http, behavior: domain, url: "${url("/a.yaml")}", path: ./a.yaml}
              b: {type: http, behavior: domain, url: "${url("/b.yaml")}", path: ./b.yaml}
            rules:
              - RULE-SET,a,REJECT
              - RULE-SET,b,REJECT
              - MATCH,DIRECT
        """.trimIndent() + "\n"
        openWithProfile("rules", yaml)
        try {
            // A null prepare result means the VPN start needs no consent dialog.
            ShadowVpnService.setPrepareResult(null) // the user has given the VPN consent
            assertTrue(AppGraph.vpnManager.start(activity))
            // The row is matched only while enabled; the test waits for that together with the
            // Connected state.
            val row = hasTestTag("subscribe_rule_sets") and isEnabled()
            waitFor(row) { AppGraph.vpnStateRepository.state.value == State.Connected }
            // Baseline count, so the wait below needs a new fetch of /a.yaml after the tap.
            val before = hits["/a.yaml"] ?: 0
            tap("subscribe_rule_sets")
            // Both sets are fetched and updated.
            waitFor(hasText("pluralsMessage 2")) { (hits["/a.yaml"] ?: 0) > before }
            // Without its page, /b.yaml answers 404, so the next update fails for b.
            pages.remove("/b.yaml")
            waitFor(row)
            tap("subscribe_rule_sets")
            waitFor(hasText("countedMessage 1"))
        } finally {
            // Stops the VPN even when an assertion failed, then waits until the state has left
            // Connected.
            AppGraph.vpnManager.stop(activity)
            waitFor(hasTestTag("subscribe_add")) { AppGraph.vpnStateRepository.state.value != State.Connected }
        }
    }

    private fun openEditor(id: Long, name: String, yaml: String) {
        openSelected(id, name)
        tap("subscribe_edit_yaml")
        // The editor has to show the stored YAML before any edit starts.
        waitFor(hasTestTag("yaml_editor") and hasText(yaml))
    }

    @Test
    fun editorRefusesInvalidYamlSavesAndRevertsWithConfirm() {
        val original = "mode: rule\n"
        val id = local("ed", original)
        openEditor(id, "ed", original)
        val editor = compose.onNodeWithTag("yaml_editor")
        // Unparseable text shows the invalid-YAML message and disables save.
        editor.performTextReplacement("mode: [")
        waitFor(hasText("Yaml invalid YAML:", substring = true))
        compose.onNodeWithTag("yaml_save").assertIsNotEnabled()
        val edited = "mode: global\n"
        editor.performTextReplacement(edited)
        waitFor(hasTestTag("yaml_save") and isEnabled())
        compose.onNodeWithTag("yaml_save").performClick()
        waitFor(hasText("YAML saved")) { stored().single { it.id == id }.yaml == edited }

        // A revert over invalid unsaved text validates the reverted text.
        editor.performTextReplacement("mode: [")
        waitFor(hasText("Yaml invalid YAML:", substring = true))
        // Revert asks for confirmation; afterwards both the stored text and the editor's text are
        // the original.
        compose.onNodeWithTag("yaml_revert").performClick()
        compose.onNodeWithTag("yaml_revert_confirm").performClick()
        waitFor(hasText("YAML reverted")) { stored().single { it.id == id }.yaml == original }
        editor.assert(hasText(original))
        // Waits until the invalid-YAML message has disappeared.
        waitFor(hasTestTag("yaml_editor")) { !has(hasText("Yaml invalid YAML:", substring = true)) }
    }

    @Test
    fun editorDuplicatesAReadOnlyProfileIntoAnEditableCopy() {
        val yaml = serve("/ro")
        val id = subscription("ro")
        openEditor(id, "ro", yaml)
        // A profile with a URL opens read-only, without a save control.
        waitFor(hasText("Yaml read only"))
        assertTrue(!has(hasTestTag("yaml_save")))
        compose.onNodeWithTag("yaml_duplicate").performClick()
        // Duplicate creates a second profile with no URL and opens it in the editor, where save
        // appears.
        waitFor(hasTestTag("yaml_save")) { stored().size == 2 }
        val copy = stored().single { it.id != id }
        assertEquals(listOf("", yaml, "Subscribe copy name ro"), listOf(copy.url, copy.yaml, copy.name))
        assertTrue(!has(hasText("Yaml read only")))
    }

    @Test
    fun editorBackWithUnsavedEditsAsksToDiscard() {
        val id = local("dis", "mode: rule\n")
        openEditor(id, "dis", "mode: rule\n")
        compose.onNodeWithTag("yaml_editor").performTextReplacement("mode: direct\n")
        // Back with unsaved text opens a discard confirmation while the editor stays on screen.
        compose.onNodeWithTag("nav_back").performClick()
        waitFor(hasTestTag("yaml_discard_confirm"))
        assertTrue(has(hasTestTag("yaml_editor")))
        compose.onNodeWithTag("yaml_discard_confirm").performClick()
        waitFor(hasTestTag("subscribe_add")) { !has(hasTestTag("yaml_editor")) }
        // Discarding leaves the stored YAML unchanged.
        assertEquals("mode: rule\n", stored().single().yaml)
    }

    /**
     * Runs EngineScenario.settings once before any test in the class.
     */
    companion object {
        @JvmStatic
        @BeforeClass
        fun settings() = EngineScenario.settings()
    }
}
