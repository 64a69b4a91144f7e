/*
 * The app's one window: a Scaffold with the shared snackbar host, a top bar with the back arrow
 * and each route's actions, the four bottom tabs, and a NavHost over every Dest. Each route's
 * ViewModel comes from AppGraph.viewModelFactory inside its back-stack entry, and the top bar
 * reads the same instance from that entry. The VPN consent launcher serves the Home switch and
 * autoConnect; an install link (from MainActivity or a scanned QR code) shows InstallConfigDialog.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.net.VpnService
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.toRoute
import app.connection.detail.ConnectionDetailActions
import app.connection.detail.ConnectionDetailScreen
import app.connection.detail.ConnectionDetailViewModel
import app.connection.detail.ConnectionsActions
import app.connection.detail.ConnectionsScreen
import app.connection.detail.ConnectionsScreenSingletons
import app.connection.detail.ConnectionsViewModel
import app.core.AppGraph
import app.dns.DnsScreen
import app.dns.DnsViewModel
import app.galrimex.EditorActions
import app.galrimex.EditorHandle
import app.galrimex.EditorScreen
import app.galrimex.EditorViewModel
import app.logbook.LogbookScreen
import app.logbook.LogbookViewModel
import app.proxy.ProxyDetailScreen
import app.proxy.ProxyDetailViewModel
import app.proxy.ProxyGroupsScreen
import app.proxy.ProxyViewModel
import app.statistics.StatisticsScreen
import app.statistics.StatisticsViewModel
import app.subscribe.InstallConfigDialog
import app.subscribe.ProfileUi
import app.subscribe.SubscribeLinkParser
import app.subscribe.SubscribeViewModel
import app.subscribe.SubscriptionBusyOverlay
import app.subscribe.SubscriptionDialog
import app.subscribe.SubscriptionQrDialog
import app.subscribe.SubscriptionScanScreen
import app.subscribe.SubscriptionsScreen
import app.subscribe.messageRes
import app.subscribe.stripBidiControls
import app.torlavio.ExitIpViewModel
import app.torlavio.HomeScreen
import app.torlavio.HomeViewModel
import app.ui.rules.RulesScreen
import app.ui.rules.RulesViewModel
import app.ui.settings.SettingsScreen
import app.ui.settings.SettingsViewModel
import app.ui.settings.UpdateDialog
import app.util.openUrl
import app.util.rememberClipboardText
import io.github.evrolix.meow.R
import io.github.evrolix.meow.bg.VpnServiceState
import io.github.evrolix.meow.ui.nav.Dest
import kotlinx.coroutines.launch
import logs.LogsActions
import logs.LogsScreen
import logs.LogsViewModel
import meow.ui.trafficdetails.TrafficDetailsActions
import meow.ui.trafficdetails.TrafficDetailsScreen
import meow.ui.trafficdetails.TrafficDetailsViewModel
import perappui.PerAppScreen
import perappui.PerAppViewModel
import traffic.TrafficGroup
import traffic.TrafficRow
import ui.screens.utility.UtilityScreen
import ui.traffic.TrafficScreen
import ui.traffic.TrafficViewModel

/** A bottom tab: its route, label, icon, test tag and the check that a destination is it. */
private class Tab(
    val dest: Dest,
    val label: Int,
    val icon: ImageVector,
    val tag: String,
    val matches: (NavDestination) -> Boolean,
)

/**
 * The order of this list is the order of the bottom bar items. Each matches check uses hasRoute on
 * the route type alone, so route arguments never affect it. Apart from a null destination, only
 * these four routes show the bottom bar and hide the back arrow.
 */
private val tabs = listOf(
    Tab(Dest.Home, R.string.tab_home, Icons.Filled.Home, "tab_home") { it.hasRoute<Dest.Home>() },
    Tab(Dest.ProxyGroups, R.string.tab_proxies, Icons.Filled.Language, "tab_proxies") { it.hasRoute<Dest.ProxyGroups>() },
    Tab(Dest.Utility, R.string.tab_utility, Icons.Filled.Build, "tab_utility") { it.hasRoute<Dest.Utility>() },
    Tab(Dest.Settings, R.string.tab_settings, Icons.Filled.Settings, "tab_settings") { it.hasRoute<Dest.Settings>() },
)

/**
 * autoConnect asks for a single VPN start. pendingLink is cleared through onClearInstallLink,
 * while a link from the QR scanner is kept in local state here. When both are set, pendingLink is
 * shown first.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun appRoot(
    autoConnect: Boolean,
    pendingLink: SubscribeLinkParser.Result?,
    onClearInstallLink: () -> Unit,
) {
    val context = LocalContext.current
    // Snackbar launches from callbacks and effects go to this scope, so they keep running after
    // the dialog or effect that started them has left composition.
    val scope = rememberCoroutineScope()
    val navController = rememberNavController()
    val snackbarHostState = remember { SnackbarHostState() }
    // Recomposes whenever the top back-stack entry changes. The title, back arrow, top-bar actions
    // and tab visibility below are all derived from it.
    val entry by navController.currentBackStackEntryAsState()
    // Only the Utility route reads this, for its connected flag.
    val vpnState by AppGraph.vpnStateRepository.state.collectAsStateWithLifecycle()

    // Logs follow new lines until the top-bar toggle pauses them.
    var autoScroll by rememberSaveable { mutableStateOf(true) }
    // The editor's revert confirmation is asked by the top bar and shown by the screen.
    var revertConfirm by remember { mutableStateOf(false) }
    // One editor handle per Editor back-stack entry, shared by the screen and its actions.
    val editorHandles = remember { mutableMapOf<String, EditorHandle>() }
    // A link decoded from a scanned QR code, handled like the activity's install link.
    var scannedLink by remember { mutableStateOf<SubscribeLinkParser.Result?>(null) }

    // stringResource can only be called during composition, so the text is resolved here and
    // captured by the non-composable callbacks below.
    val startFailedText = stringResource(R.string.vpn_start_failed)
    // Runs when the system consent screen returns. Any result other than RESULT_OK shows the
    // failure snackbar, and so does a false return from start. Because || short-circuits, start is
    // only attempted after consent was granted.
    val consent = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode != Activity.RESULT_OK || !AppGraph.vpnManager.start(context)) {
            scope.launch { NavHostMessageCoroutine(snackbarHostState, startFailedText)(this) }
        }
    }
    // VpnService.prepare returns an intent while consent is still needed and null once it has been
    // granted. In the null case the service is started directly, and only a false return shows the
    // failure text.
    val startVpn: () -> Unit = {
        val intent = VpnService.prepare(context)
        if (intent != null) {
            consent.launch(intent)
        } else if (!AppGraph.vpnManager.start(context)) {
            scope.launch { NavHostMessageCoroutine(snackbarHostState, startFailedText)(this) }
        }
    }
    // Saved, so a recreated activity with the same extra does not start the VPN a second time.
    var autoConnectDone by rememberSaveable { mutableStateOf(false) }
    // Keyed on Unit, so this runs once when appRoot enters composition, not on every
    // recomposition. The saved flag then covers activity recreation.
    LaunchedEffect(Unit) {
        if (autoConnect && !autoConnectDone) {
            autoConnectDone = true
            startVpn()
        }
    }

    val reloadedText = stringResource(R.string.profile_reloaded)
    val reloadFailedText = stringResource(R.string.profile_reload_failed)
    // Runs for as long as appRoot stays composed. Both texts were resolved once above, because the
    // job runs outside composition.
    LaunchedEffect(Unit) { ProfileReloadNoticeJob(reloadedText, reloadFailedText, snackbarHostState).run() }
    // The service's messages, such as why a start failed.
    LaunchedEffect(Unit) {
        // Each event is handed to a new coroutine in the root scope. The collector goes straight
        // back to the flow instead of running the message inside collect.
        AppGraph.vpnStateRepository.events.collect { scope.launch { NavHostMessageCoroutine(snackbarHostState, it)(this) } }
    }

    // Subscription results of the install dialog, which lives outside any route.
    val subscribeVm: SubscribeViewModel = viewModel(factory = AppGraph.viewModelFactory)
    // subscribeVm comes from the ViewModelStoreOwner outside the NavHost. It is therefore a
    // different instance from the one SubscriptionsRoute gets from its back-stack entry, and each
    // instance has its own event collector. Confirming the install dialog adds the subscription,
    // clears the link and opens Subscriptions. launchSingleTop there avoids a second Subscriptions
    // entry when that route is already on top.
    CollectSubscribeEvents(subscribeVm, snackbarHostState)
    // The activity's link takes precedence. A scanned link is shown only while pendingLink is
    // null.
    val link = pendingLink ?: scannedLink
    // Clears only the source that supplied the link. If both sources were set, clearing
    // pendingLink lets the scanned link show next.
    val clearLink: () -> Unit = { if (pendingLink != null) onClearInstallLink() else scannedLink = null }
    when (link) {
        is SubscribeLinkParser.SubscribeLink -> InstallConfigDialog(
            link = link,
            onDismiss = clearLink,
            onConfirm = {
                subscribeVm.add(link.description, link.url)
                clearLink()
                navController.navigate(Dest.Subscriptions) { launchSingleTop = true }
            },
        )
        is SubscribeLinkParser.ParseError -> {
            // The resource id comes from the parse error. It is resolved here because the effect
            // body below is not composable.
            val text = stringResource(link.messageRes())
            // Keyed on the link, so a different parse error restarts the effect. Clearing the link
            // removes this branch and cancels the effect, which is why the message was already
            // moved to the root scope.
            LaunchedEffect(link) {
                // The root scope shows it, since clearing the link ends this effect.
                scope.launch { LinkErrorMessageJob(snackbarHostState, text)(this) }
                clearLink()
            }
        }
        null -> Unit
    }

    // While the NavHost has not yet set a destination, entry is null and the screen counts as a
    // tab. The bottom bar therefore shows from the first frame.
    val destination = entry?.destination
    val isTab = destination == null || tabs.any { it.matches(destination) }
    // The Scaffold's padding is not applied to the NavHost. Each screen receives it as
    // contentPadding and applies it itself.
    Scaffold(
        snackbarHost = { SnackbarHost(snackbarHostState) },
        topBar = {
            val current = entry
            TopAppBar(
                title = { if (current != null) RouteTitle(current) },
                navigationIcon = {
                    if (!isTab && current != null) {
                        // backAction is composable because it reads
                        // LocalOnBackPressedDispatcherOwner, so it is called here in composition,
                        // not inside onClick.
                        val back = backAction(current, navController)
                        IconButton(onClick = back, modifier = Modifier.testTag("nav_back")) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.nav_back))
                        }
                    }
                },
                actions = {
                    if (current != null) {
                        // Save from the top bar reads the text from the same EditorHandle that the
                        // Editor route stores under its back-stack entry id. Saving from the bar
                        // and from the screen therefore saves the same text. getOrPut creates the
                        // handle if the screen has not registered one yet.
                        RouteActions(
                            current, navController, autoScroll, { autoScroll = !autoScroll },
                            { revertConfirm = true },
                            { vm -> saveEditor(vm, editorHandles.getOrPut(current.id) { EditorHandle() }.currentText(), context, scope, snackbarHostState) },
                        )
                    }
                },
            )
        },
        bottomBar = {
            if (isTab) {
                // An item is selected only when the current destination matches its tab. A null
                // destination selects none.
                NavigationBar {
                    tabs.forEach { tab ->
                        NavigationBarItem(
                            selected = destination?.let(tab.matches) == true,
                            onClick = { navController.openTab(tab.dest) },
                            icon = { Icon(tab.icon, contentDescription = null) },
                            label = { Text(stringResource(tab.label)) },
                            modifier = Modifier.testTag(tab.tag),
                        )
                    }
                }
            }
        },
    ) { padding ->
        NavHost(navController = navController, startDestination = Dest.Home) {
            // Home is the start destination, and popUpTo in openTab is not inclusive. This entry
            // and both of its ViewModels therefore stay on the back stack while other tabs are
            // open.
            composable<Dest.Home> {
                val status: HomeViewModel = viewModel(factory = AppGraph.viewModelFactory)
                val exitIpVm: ExitIpViewModel = viewModel(factory = AppGraph.viewModelFactory)
                val state by status.uiState.collectAsStateWithLifecycle()
                val exitIp by exitIpVm.uiState.collectAsStateWithLifecycle()
                val nat by exitIpVm.natState.collectAsStateWithLifecycle()
                // Switching on goes through startVpn, which includes the consent step. Switching
                // off calls stop directly.
                HomeScreen(
                    state = state,
                    contentPadding = padding,
                    onToggle = { on -> if (on) startVpn() else AppGraph.vpnManager.stop(context) },
                    onSelectRouteMode = RouteModeAction(status),
                    exitIp = exitIp,
                    exitNat = nat,
                    onRefreshExitIp = RefreshAction(exitIpVm),
                    onOpenSubscriptions = { navController.navigate(Dest.Subscriptions) },
                    onRules = { navController.navigate(Dest.Rules()) },
                )
            }
            composable<Dest.ProxyGroups> {
                val vm: ProxyViewModel = viewModel(factory = AppGraph.viewModelFactory)
                val state by vm.state.collectAsStateWithLifecycle()
                // Tapping a group opens ProxyDetail with the group name and its test URL as route
                // arguments.
                ProxyGroupsScreen(
                    state = state,
                    contentPadding = padding,
                    onToggleExpanded = ToggleExpandedRef(vm),
                    onSelectNode = SelectNodeRef(vm),
                    onTestGroup = TestGroupRef(vm),
                    onOpenDetail = { name, testUrl -> navController.navigate(Dest.ProxyDetail(name, testUrl)) },
                )
            }
            composable<Dest.ProxyDetail> {
                val vm: ProxyDetailViewModel = viewModel(factory = AppGraph.viewModelFactory)
                val state by vm.state.collectAsStateWithLifecycle()
                ProxyDetailScreen(state = state, contentPadding = padding, onTest = ProxyProbeRef(vm))
            }
            // Utility has no ViewModel. Its connected flag comes from the root's collected VPN
            // state.
            composable<Dest.Utility> {
                UtilityScreen(
                    connected = vpnState == VpnServiceState.State.Connected,
                    contentPadding = padding,
                    onConnections = { navController.navigate(Dest.Connections) },
                    onDns = { navController.navigate(Dest.Dns) },
                    onTraffic = { navController.navigate(Dest.Traffic) },
                    onStatistics = { navController.navigate(Dest.Statistics) },
                    onLogs = { navController.navigate(Dest.Logs) },
                    onLogbook = { navController.navigate(Dest.Logbook) },
                )
            }
            composable<Dest.Settings> { SettingsRoute(padding, navController, snackbarHostState) }
            composable<Dest.PerAppProxy> {
                val vm: PerAppViewModel = viewModel(factory = AppGraph.viewModelFactory)
                val state by vm.state.collectAsStateWithLifecycle()
                val empty = stringResource(R.string.per_app_mode_empty)
                val changed = stringResource(R.string.per_app_mode_changed)
                val error = stringResource(R.string.per_app_mode_error)
                // Keyed on vm, so collection restarts only if a different ViewModel instance is
                // returned. The three texts are resolved before the effect because the collector
                // runs outside composition.
                LaunchedEffect(vm) { vm.messages.collect(ChangeModeEmitter(empty, changed, error, snackbarHostState)) }
                val icon = AppIconAction(vm)
                PerAppScreen(
                    state = state,
                    contentPadding = padding,
                    onQueryChange = AppQueryChangeAction(vm),
                    onModeChange = ModeChangeAction(vm),
                    onToggleApp = ToggleAppAction(vm),
                    onToggleSystemApps = ToggleSystemAppsAction(vm),
                    icon = { icon(it) },
                    onImport = vm::onImport,
                )
            }
            composable<Dest.Dns> {
                val vm: DnsViewModel = viewModel(factory = AppGraph.viewModelFactory)
                val state by vm.state.collectAsStateWithLifecycle()
                DnsScreen(state = state, contentPadding = padding, onQueryChange = DnsQueryChangeAction(vm), onLookup = vm::lookup)
            }
            composable<Dest.Statistics> {
                val vm: StatisticsViewModel = viewModel(factory = AppGraph.viewModelFactory)
                val state by vm.uiState.collectAsStateWithLifecycle()
                StatisticsScreen(state = state, contentPadding = padding)
            }
            composable<Dest.Subscriptions> {
                // A scan result is passed up into scannedLink at the root. It is then handled by
                // the same install dialog as the activity's link.
                SubscriptionsRoute(padding, navController, snackbarHostState) { scannedLink = it }
            }
            composable<Dest.Traffic> {
                val vm: TrafficViewModel = viewModel(factory = AppGraph.viewModelFactory)
                // The explicit key and initializer create a TrafficDetailsViewModel from a default
                // Dest.TrafficDetails inside the Traffic entry. Its filter and period are what
                // openLedger reads when a row is opened.
                val ledger: TrafficDetailsViewModel = viewModel(key = "traffic_ledger") { AppGraph.trafficDetails(Dest.TrafficDetails()) }
                val state by vm.uiState.collectAsStateWithLifecycle()
                val details by ledger.uiState.collectAsStateWithLifecycle()
                val icons = IconLoaderRef(AppGraph.installedApps)
                TrafficScreen(
                    state = state,
                    details = details,
                    contentPadding = padding,
                    onPeriodChange = TrafficPeriodAction(ledger),
                    onGroupChange = GroupChangeRef(ledger),
                    onOpen = { group, row -> navController.openLedger(ledger, group, row) },
                    imageLoader = { icons(it) },
                )
            }
            composable<Dest.TrafficDetails> { backStackEntry ->
                val route = backStackEntry.toRoute<Dest.TrafficDetails>()
                // The initializer runs only when this entry has no TrafficDetailsViewModel yet.
                // The route decoded on first composition therefore fixes the ViewModel's
                // arguments.
                val vm: TrafficDetailsViewModel = viewModel { AppGraph.trafficDetails(route) }
                val state by vm.uiState.collectAsStateWithLifecycle()
                val icons = AppIconLoader(AppGraph.installedApps)
                // initialGroup is the TrafficGroup whose name equals route.opened. It is null when
                // no entry matches, for example when opened is null.
                TrafficDetailsScreen(
                    state = state,
                    appIcon = { icons(it) },
                    contentPadding = padding,
                    onPeriodChange = PeriodChangeRef(vm),
                    onGroupChange = TrafficGroupChangeRef(vm),
                    onOpen = { group, row -> navController.openLedger(vm, group, row) },
                    initialFilter = vm.filter,
                    initialGroup = TrafficGroup.entries.firstOrNull { it.name == route.opened },
                )
            }
            composable<Dest.Logs> {
                val vm: LogsViewModel = viewModel(factory = AppGraph.viewModelFactory)
                val logs by vm.logs.collectAsStateWithLifecycle()
                // autoScroll lives at the root because the Logs top-bar action toggles it and this
                // screen reads it.
                LogsScreen(logs = logs, autoScroll = autoScroll, contentPadding = padding)
            }
            composable<Dest.Logbook> {
                val vm: LogbookViewModel = viewModel(factory = AppGraph.viewModelFactory)
                val state by vm.uiState.collectAsStateWithLifecycle()
                LogbookScreen(
                    state = state,
                    contentPadding = padding,
                    onQueryChange = QueryChangeRef(vm),
                    onKindChange = KindChangeRef(vm),
                    onLoadMore = LoadMoreRef(vm),
                )
            }
            composable<Dest.Connections> {
                val vm: ConnectionsViewModel = viewModel(factory = AppGraph.viewModelFactory)
                val state by vm.uiState.collectAsStateWithLifecycle()
                ConnectionsScreen(
                    state = state,
                    contentPadding = padding,
                    onQueryChange = QueryChangeAction(vm),
                    onOpen = { id -> navController.navigate(Dest.ConnectionDetail(id)) },
                )
            }
            // Opening a rule pushes a new Rules entry whose focus argument is the rule index.
            composable<Dest.ConnectionDetail> {
                val vm: ConnectionDetailViewModel = viewModel(factory = AppGraph.viewModelFactory)
                val state by vm.uiState.collectAsStateWithLifecycle()
                ConnectionDetailScreen(
                    state = state,
                    contentPadding = padding,
                    onOpenRule = { index -> navController.navigate(Dest.Rules(focus = index)) },
                )
            }
            composable<Dest.Rules> {
                val vm: RulesViewModel = viewModel(factory = AppGraph.viewModelFactory)
                val state by vm.state.collectAsStateWithLifecycle()
                RulesScreen(state = state, contentPadding = padding, onQueryChange = RulesQueryChangeRef(vm), onRetry = LoadRef(vm))
            }
            // The handle is keyed by this entry's id, the same key the top bar uses through
            // current.id. Two Editor entries on the stack therefore keep separate handles.
            composable<Dest.Editor> { backStackEntry ->
                val vm: EditorViewModel = viewModel(factory = AppGraph.viewModelFactory)
                val handle = editorHandles.getOrPut(backStackEntry.id) { EditorHandle() }
                val content by vm.content.collectAsStateWithLifecycle()
                val error by vm.error.collectAsStateWithLifecycle()
                val dirty by vm.dirty.collectAsStateWithLifecycle()
                val readOnly by vm.readOnly.collectAsStateWithLifecycle()
                val revertedText = stringResource(R.string.yaml_reverted)
                // A copy is named from its source profile, as on the Subscriptions screen.
                val profiles by subscribeVm.uiState.collectAsStateWithLifecycle()
                // The source profile is found by matching the route's profileId against the root
                // subscribeVm's list. When no profile matches, the copy name is formatted with an
                // empty string.
                val source = profiles.profiles.firstOrNull { it.id == backStackEntry.toRoute<Dest.Editor>().profileId }
                val copyName = stripBidiControls(stringResource(R.string.subscribe_copy_name, source?.name.orEmpty()))
                // The revert confirmation state is raised by the top bar and cleared by this
                // screen. Duplicating navigates to the copy and pops up to and including the
                // nearest Editor entry, so the copy replaces the source editor instead of stacking
                // on top of it.
                EditorScreen(
                    content = content,
                    status = error,
                    dirty = dirty,
                    valid = error == null,
                    readOnly = readOnly,
                    contentPadding = padding,
                    onEdit = EditRef(vm),
                    onRequestSave = { text -> saveEditor(vm, text, context, scope, snackbarHostState) },
                    onRequestRevert = {
                        vm.revert { yaml ->
                            handle.setText(yaml)
                            // handle.setText puts the reverted YAML into the text the screen
                            // shows. The snackbar is then launched in the root scope.
                            scope.launch { EditorRevertJob(snackbarHostState, revertedText).run() }
                        }
                    },
                    onDuplicate = {
                        vm.duplicate(copyName) { id ->
                            navController.navigate(Dest.Editor(id)) { popUpTo<Dest.Editor> { inclusive = true } }
                        }
                    },
                    showRevertConfirm = revertConfirm,
                    onDismissRevert = { revertConfirm = false },
                    onNavigateBack = EditorBackRef(navController),
                    handle = handle,
                )
            }
        }
    }
}

/** Saves the editor text; while connected the engine reloads it, which the snackbar says. */
private fun saveEditor(
    vm: EditorViewModel,
    text: String,
    context: Context,
    scope: kotlinx.coroutines.CoroutineScope,
    host: SnackbarHostState,
) {
    // The callback is handed to save. The connection state is read when that callback runs, not
    // when the save was requested.
    vm.save(text) {
        scope.launch {
            // While connected, the reloading text and ReloadProfileJob are used. Otherwise the
            // saved text and EditorSaveJob are used. context.getString replaces stringResource
            // here because this function is not composable.
            if (AppGraph.vpnStateRepository.state.value == VpnServiceState.State.Connected) {
                ReloadProfileJob(host, context.getString(R.string.profile_reloading)).execute()
            } else {
                EditorSaveJob(host, context.getString(R.string.yaml_saved)).run()
            }
        }
    }
}

/** Switches to a bottom tab, keeping one copy of each tab and its saved state. */
private fun NavController.openTab(dest: Dest) {
    // Example: from Home, Utility, then Logs, tapping Settings saves and pops Utility and Logs and
    // pushes Settings. Tapping Utility afterwards restores Utility and Logs. launchSingleTop stops
    // a reselected tab from being pushed twice.
    navigate(dest) {
        popUpTo(graph.findStartDestination().id) { saveState = true }
        launchSingleTop = true
        restoreState = true
    }
}

/** Opens a deeper ledger: the row narrows the filter, and the opened group is remembered. */
private fun NavController.openLedger(vm: TrafficDetailsViewModel, group: TrafficGroup, row: TrafficRow) {
    // The new filter narrows the current one by the opened group and the row's name.
    val filter = vm.filter.withGroup(group, row.name)
    // The period is read from the current uiState value. The group name fills both by and opened,
    // and the latter becomes initialGroup on the new screen.
    navigate(
        Dest.TrafficDetails(
            period = vm.uiState.value.period.name,
            by = group.name,
            host = filter.host,
            app = filter.app,
            policy = filter.policy,
            network = filter.network,
            opened = group.name,
        ),
    )
}

/** The back arrow of each non-tab route; the editor goes through its unsaved-changes check. */
@Composable
private fun backAction(entry: NavBackStackEntry, nav: NavController): () -> Unit {
    // Null when there is no dispatcher owner. The else branch then does nothing.
    val dispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
    val d = entry.destination
    // Routes not listed here, the Editor included, fall to the else branch. That branch dispatches
    // a system back press instead of popping the stack directly.
    return when {
        d.hasRoute<Dest.Logs>() -> LogsBackRef(nav)
        d.hasRoute<Dest.PerAppProxy>() -> PerAppBackRef(nav)
        d.hasRoute<Dest.Dns>() -> DnsBackRef(nav)
        d.hasRoute<Dest.Statistics>() -> StatisticsBackRef(nav)
        d.hasRoute<Dest.Subscriptions>() -> SubscriptionsBackRef(nav)
        d.hasRoute<Dest.Traffic>() -> TrafficBackRef(nav)
        d.hasRoute<Dest.Logbook>() -> LogbookBackRef(nav)
        d.hasRoute<Dest.TrafficDetails>() -> TrafficDetailsBackRef(nav)
        d.hasRoute<Dest.Connections>() -> ConnectionsBackRef(nav)
        d.hasRoute<Dest.ConnectionDetail>() -> ConnectionDetailBackRef(nav)
        d.hasRoute<Dest.Rules>() -> RulesBackRef(nav)
        d.hasRoute<Dest.ProxyDetail>() -> ProxyDetailBackRef(nav)
        else -> { { dispatcher?.onBackPressed() } }
    }
}

@Composable
private fun RouteTitle(entry: NavBackStackEntry) {
    // Connections has its title drawn by a separate call and returns before the shared Text at the
    // end.
    val d = entry.destination
    if (d.hasRoute<Dest.Connections>()) {
        ConnectionsScreenSingletons.screenTitleText(currentComposer, 0)
        return
    }
    val text = when {
        // ProxyDetail's title is its name argument, taken from the route, not from a string
        // resource.
        d.hasRoute<Dest.ProxyDetail>() -> entry.toRoute<Dest.ProxyDetail>().name
        d.hasRoute<Dest.Home>() -> stringResource(R.string.app_name)
        d.hasRoute<Dest.ProxyGroups>() -> stringResource(R.string.proxy_groups_label)
        d.hasRoute<Dest.Utility>() -> stringResource(R.string.title_utility)
        d.hasRoute<Dest.Settings>() -> stringResource(R.string.title_settings)
        d.hasRoute<Dest.PerAppProxy>() -> stringResource(R.string.title_per_app)
        d.hasRoute<Dest.Dns>() -> stringResource(R.string.utility_dns)
        d.hasRoute<Dest.Statistics>() -> stringResource(R.string.utility_statistics)
        d.hasRoute<Dest.Subscriptions>() -> stringResource(R.string.subscribe_profiles)
        d.hasRoute<Dest.Traffic>() -> stringResource(R.string.utility_traffic)
        d.hasRoute<Dest.TrafficDetails>() -> stringResource(R.string.title_traffic_details)
        d.hasRoute<Dest.Logs>() -> stringResource(R.string.utility_logs)
        d.hasRoute<Dest.Logbook>() -> stringResource(R.string.utility_logbook)
        d.hasRoute<Dest.ConnectionDetail>() -> stringResource(R.string.title_connection_detail)
        d.hasRoute<Dest.Rules>() -> stringResource(R.string.title_rules)
        d.hasRoute<Dest.Editor>() -> stringResource(R.string.title_editor)
        else -> ""
    }
    Text(text)
}

/** The top-bar actions of the current route, on the ViewModel its screen uses. */
@Composable
private fun RouteActions(
    entry: NavBackStackEntry,
    nav: NavController,
    autoScroll: Boolean,
    onToggleAutoScroll: () -> Unit,
    onRevert: () -> Unit,
    onSave: (EditorViewModel) -> Unit,
) {
    val d = entry.destination
    // Routes without a branch here show no top-bar actions.
    when {
        d.hasRoute<Dest.Home>() -> IconButton(onClick = { nav.navigate(Dest.Subscriptions) }, modifier = Modifier.testTag("home_subscriptions")) {
            Icon(Icons.AutoMirrored.Filled.List, contentDescription = stringResource(R.string.home_open_subscriptions))
        }
        d.hasRoute<Dest.Logs>() -> LogsActions(autoScroll, onToggleAutoScroll)
        d.hasRoute<Dest.Connections>() -> {
            // Passing entry as the ViewModelStoreOwner returns the same instance that the route's
            // screen obtained inside that entry. The actions therefore act on the screen's own
            // state.
            val vm: ConnectionsViewModel = viewModel(entry, factory = AppGraph.viewModelFactory)
            val state by vm.uiState.collectAsStateWithLifecycle()
            // A connection with a null lastSeenAtMillis counts as open, and one with a value
            // counts as closed. Both buttons can show at once, and an empty list shows neither.
            ConnectionsActions(
                showCloseAll = state.connections.any { it.lastSeenAtMillis == null },
                showClearClosed = state.connections.any { it.lastSeenAtMillis != null },
                onCloseAll = CloseAllAction(vm),
                onClearClosed = ClearClosedAction(vm),
            )
        }
        d.hasRoute<Dest.ConnectionDetail>() -> {
            val vm: ConnectionDetailViewModel = viewModel(entry, factory = AppGraph.viewModelFactory)
            val state by vm.uiState.collectAsStateWithLifecycle()
            val back = ConnectionDetailBackRef(nav)
            // Close is offered only for a loaded connection that has no lastSeenAtMillis. Pressing
            // it closes the connection and then leaves the screen.
            ConnectionDetailActions(
                active = state.connection != null && state.lastSeenAtMillis == null,
                onClose = { vm.close(); back() },
            )
        }
        d.hasRoute<Dest.TrafficDetails>() -> {
            val route = entry.toRoute<Dest.TrafficDetails>()
            // The ViewModel already exists in this entry, so the initializer is not run. The route
            // decoded here only matches the screen's route.
            val vm: TrafficDetailsViewModel = viewModel(entry) { AppGraph.trafficDetails(route) }
            TrafficDetailsActions(onClear = TrafficClearRef(vm))
        }
        d.hasRoute<Dest.Editor>() -> {
            val vm: EditorViewModel = viewModel(entry, factory = AppGraph.viewModelFactory)
            val error by vm.error.collectAsStateWithLifecycle()
            val dirty by vm.dirty.collectAsStateWithLifecycle()
            val canRevert by vm.canRevert.collectAsStateWithLifecycle()
            val readOnly by vm.readOnly.collectAsStateWithLifecycle()
            // onSave passes this entry's ViewModel up to the root lambda, which pairs it with the
            // matching handle's text.
            EditorActions(
                dirty = dirty,
                valid = error == null,
                canRevert = canRevert,
                readOnly = readOnly,
                onRevert = onRevert,
                onSave = { onSave(vm) },
            )
        }
    }
}

/** Settings with its update dialog and its one-shot messages. */
@Composable
private fun SettingsRoute(padding: androidx.compose.foundation.layout.PaddingValues, nav: NavController, host: SnackbarHostState) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val vm: SettingsViewModel = viewModel(factory = AppGraph.viewModelFactory)
    val state by vm.uiState.collectAsStateWithLifecycle()
    val success = stringResource(R.string.settings_message_success)
    val timeout = stringResource(R.string.settings_message_timeout)
    val failure = stringResource(R.string.settings_message_failure)
    val openFailed = stringResource(R.string.open_url_failed)
    // Keyed on vm. The texts are resolved once here and handed to the collector, which runs
    // outside composition.
    LaunchedEffect(vm) { vm.eventFlow.collect(SettingsMessageCollector(success, timeout, failure, host)) }
    SettingsScreen(
        state = state,
        contentPadding = padding,
        onShowExitIpChange = ExitIpChangeRef(vm),
        onBuiltinDnsChange = BuiltinDnsChangeRef(vm),
        onThemeModeChange = ThemeModeChangeRef(vm),
        onCheckForUpdates = vm::checkForUpdates,
        onOpenPerApp = { nav.navigate(Dest.PerAppProxy) },
    )
    // The dialog shows while state.update is non-null. Both dismissing and opening clear it. If
    // openUrl returns false, a snackbar reports the failure.
    state.update?.let { release ->
        UpdateDialog(
            release = release,
            onDismiss = vm::clearUpdateResult,
            onOpen = { url ->
                vm.clearUpdateResult()
                if (!context.openUrl(url)) scope.launch { SettingsRouteMessageJob(host, openFailed)(this) }
            },
        )
    }
}

/** Shows the subscription ViewModel's results as snackbars. */
@Composable
private fun CollectSubscribeEvents(vm: SubscribeViewModel, host: SnackbarHostState) {
    val resources = LocalContext.current.resources
    val duplicated = stringResource(R.string.subscribe_duplicated)
    val refreshed = stringResource(R.string.subscribe_refreshed)
    val added = stringResource(R.string.subscribe_added)
    val removed = stringResource(R.string.subscribe_removed)
    val selected = stringResource(R.string.subscribe_selected)
    // Keyed on vm, so each ViewModel passed in gets one collector for as long as the caller stays
    // composed.
    LaunchedEffect(vm) {
        vm.eventFlow.collect(ResultMessageCollector(duplicated, refreshed, added, removed, selected, resources, host))
    }
}

/** Subscriptions with its dialogs, file pickers, QR share and QR scan. */
@Composable
private fun SubscriptionsRoute(
    padding: androidx.compose.foundation.layout.PaddingValues,
    nav: NavController,
    host: SnackbarHostState,
    onScanned: (SubscribeLinkParser.Result) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val vm: SubscribeViewModel = viewModel(factory = AppGraph.viewModelFactory)
    val state by vm.uiState.collectAsStateWithLifecycle()
    CollectSubscribeEvents(vm, host)
    // The dialog adds a subscription when editing is null and updates that profile otherwise, as
    // onConfirm below decides.
    var dialog by remember { mutableStateOf(false) }
    var editing by remember { mutableStateOf<ProfileUi?>(null) }
    // Holds the profile between launching the file picker and receiving its result.
    var exporting by remember { mutableStateOf<ProfileUi?>(null) }
    var sharing by remember { mutableStateOf<ProfileUi?>(null) }
    var scanning by remember { mutableStateOf(false) }
    val exportOk = stringResource(R.string.export_success)
    val exportFailed = stringResource(R.string.export_failed)
    val clipboardEmpty = stringResource(R.string.clipboard_empty)
    val noCode = stringResource(R.string.subscription_scan_no_code)
    // The picker is offered a YAML MIME type and a suggested file name of the profile name plus
    // ".yaml".
    val export = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/yaml")) { uri ->
        val profile = exporting
        // Cleared before the check, so a cancelled picker with a null uri also drops the pending
        // profile.
        exporting = null
        if (uri != null && profile != null) {
            scope.launch { ExportConfigJob(vm, profile, context, uri, host, exportOk, exportFailed).execute() }
        }
    }
    val import = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) scope.launch { ImportConfigJob(context, uri, vm).execute() }
    }
    // The Box lets the busy overlay draw over the list. The overlay uses the same padding, so it
    // does not cover the bars.
    Box(Modifier.fillMaxSize()) {
        SubscriptionsScreen(
            state = state,
            contentPadding = padding,
            onSelect = SelectIdRef(vm),
            onEdit = { editing = it; dialog = true },
            onEditYaml = { id -> nav.navigate(Dest.Editor(id)) },
            onDuplicate = DuplicateRef(vm),
            onRefresh = RefreshRef(vm),
            onUpdateRuleSets = UpdateRuleSetsRef(vm),
            onExport = { exporting = it; export.launch("${it.name}.yaml") },
            onShareQr = { sharing = it },
            onDelete = DeleteProfileAction(vm),
            onAddFromUrl = { editing = null; dialog = true },
            onScanQr = { scanning = true },
            onImportFromFile = { import.launch(arrayOf("*/*")) },
        )
        if (state.busy) SubscriptionBusyOverlay(Modifier.padding(padding))
    }
    if (dialog) {
        // Read once, so the confirm callback keeps the profile the dialog was opened with.
        val profile = editing
        SubscriptionDialog(
            profile = profile,
            onDismiss = { dialog = false },
            onConfirm = { name, url, autoUpdate, hours ->
                dialog = false
                if (profile == null) vm.add(name, url, autoUpdate, hours) else vm.update(profile.id, name, url, autoUpdate, hours)
            },
            clipboardText = rememberClipboardText(),
            onClipboardEmpty = { scope.launch { SubscriptionsMessageCoroutine(host, clipboardEmpty)(this) } },
        )
    }
    // The QR dialog stays open until its dismiss callback clears sharing.
    sharing?.let { SubscriptionQrDialog(profile = it, onDismiss = { sharing = null }) }
    if (scanning) {
        // A decoded text is parsed, and the result goes to the root through onScanned. Both a
        // result and a refusal close the scanner, and a refusal also shows the no-code message.
        SubscriptionScanScreen(
            onResult = { text -> scanning = false; onScanned(SubscribeLinkParser.parse(text)) },
            onDismiss = { scanning = false },
            onRefused = { scanning = false; scope.launch { SubscriptionsMessageCoroutine(host, noCode)(this) } },
        )
    }
}
