/*
 * Builds and hands out the program's shared objects, then wires each screen's ViewModel from them.
 * Repositories, stores and lookups are created on first access and then reused. Several of them
 * share one coroutine scope and the application context. The factory picks a constructor by
 * comparing the requested class by identity and passes in either whole repositories or narrow
 * method references. Screens that carry navigation arguments decode them from the SavedStateHandle
 * into their typed route. attachContext must run before anything that reads appContext is first
 * touched, or the lateinit read throws UninitializedPropertyAccessException.
 */
package app.core

import android.annotation.SuppressLint
import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras

import androidx.navigation.toRoute

import api.ProxyRepository

import app.connection.detail.ConnectionDetailViewModel
import app.connection.detail.AppLabelRepository
import app.connection.detail.ConnectionTracker
import app.connection.detail.ConnectionsViewModel
import app.connection.detail.connectionsPolling

import app.data.SecretStore
import app.data.FeatureStore
import app.data.ThemeStore
import app.data.SettingsStore
import app.data.TimeSource

import app.datasource.AppDataSource

import app.dns.DnsViewModel

import app.torlavio.HomeViewModel
import app.torlavio.ExitIpViewModel
import app.torlavio.NetworkMonitor
import app.torlavio.defaultNetworkIsVpn

import app.logbook.LogbookEvents
import app.logbook.LogbookViewModel

import logs.LogsViewModel

import app.net.ExitIpLookup
import app.net.IpGeoLookup
import app.net.ProxyProber

import app.network.DataPaths

import perappui.PerAppViewModel

import app.proxy.ProxyDetailViewModel
import app.proxy.ProxyViewModel

import app.repo.ConfigValidator
import app.repo.InstalledAppsRepository
import app.repo.LogRepository
import app.repo.PerAppRepository
import app.repo.ProfileRepository
import app.repo.TrafficHistoryRepository

import app.ui.settings.SettingsViewModel

import app.statistics.StatisticsViewModel

import app.subscribe.RuleSetUpdater
import app.subscribe.SubscribeViewModel

import app.ui.rules.RulesViewModel

import app.update.UpdateChecker

import app.util.AppVersions

import app.vpn.Reloader
import app.vpn.VpnManager
import app.vpn.VpnStateRepository

import app.galrimex.EditorViewModel

import io.github.evrolix.meow.ui.nav.Dest

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext

import logbook.LogbookReader

import meow.ui.trafficdetails.Period
import meow.ui.trafficdetails.TrafficDetailsViewModel
import meow.ui.trafficdetails.TrafficFilter

import traffic.TrafficGroup
import traffic.HistoryStore

import ui.traffic.TrafficViewModel

/**
 * Plain-Kotlin dependency-injection container: lazily created app-wide singletons
 * plus the [ViewModelProvider.Factory] that builds every ViewModel from them.
 * [scope] is owned by the graph and lives as long as the process.
 */
object AppGraph {

    /** Set by [attachContext]; must be called before any context-dependent member is used. */
    @SuppressLint("StaticFieldLeak")
    private lateinit var appContext: Context
    /**
     * SupervisorJob keeps a failed child coroutine from cancelling this scope, which
     * AppLabelRepository, FeatureStore and SettingsStore all receive and share.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    fun attachContext(context: Context) {
        // Only the application context is kept, so the static field never holds an Activity. A
        // later call replaces the field, but objects that already captured the value, such as
        // installedApps, keep the earlier one.
        appContext = context.applicationContext
    }

    // ── core repositories ──

    val proxyRepository: ProxyRepository by lazy {
        // SecretStore.getInstance() is resolved once, when this lazy runs. load is then called
        // afresh each time ProxyRepository invokes the reference.
        ProxyRepository(secret = SecretStore.getInstance()::load)
    }

    val vpnStateRepository: VpnStateRepository by lazy { VpnStateRepository() }

    /** The engine config reloader, whose reload events and messages feed the reload notice. */
    fun reloader(): Reloader = Reloader.instance()

    val connectionTracker: ConnectionTracker by lazy { ConnectionTracker() }

    val profileRepository: ProfileRepository by lazy { ProfileRepository() }

    val logRepository: LogRepository by lazy { LogRepository(proxyRepository) }

    val perAppRepository: PerAppRepository by lazy { PerAppRepository() }

    /**
     * The context is read once at construction, so the first access to this property needs
     * attachContext to have run.
     */
    val installedApps: InstalledAppsRepository by lazy { InstalledAppsRepository(appContext) }

    val appLabelRepository: AppLabelRepository by lazy {
        // A bound reference evaluates its receiver immediately, so building appLabelRepository
        // also builds installedApps.
        AppLabelRepository(scope, installedApps::loadLabel)
    }

    val configValidator: ConfigValidator by lazy { ConfigValidator() }

    val appDataSource: AppDataSource by lazy { AppDataSource(appContext) }

    val appVersions: AppVersions by lazy { AppVersions(appContext) }

    val featureStore: FeatureStore by lazy { FeatureStore(scope) }

    val settingsStore: SettingsStore by lazy {
        // The formatter lambda reaches vpnStateRepository only when SettingsStore invokes it, not
        // when settingsStore is built.
        SettingsStore(scope) { vpnStateRepository.dnsName(it) }
    }

    val exitIpLookup: ExitIpLookup by lazy { ExitIpLookup() }

    val ipGeoLookup: IpGeoLookup by lazy {
        // The data directory is computed on every call rather than captured. Constructing this
        // lookup therefore does not read appContext yet, and a later attachContext is seen.
        IpGeoLookup { DataPaths.dataDir(appContext) }
    }

    val logbookReader: LogbookReader by lazy {
        LogbookReader { DataPaths.dataDir(appContext) }
    }

    val historyStore: HistoryStore by lazy {
        HistoryStore { DataPaths.dataDir(appContext) }
    }

    val proxyProber: ProxyProber by lazy { ProxyProber(vpnStateRepository) }

    val networkMonitor: NetworkMonitor by lazy { NetworkMonitor() }

    val themeStore: ThemeStore by lazy { ThemeStore() }

    /**
     * This is a getter, not a lazy: every access calls VpnManager.getInstance() again and keeps no
     * reference here.
     */
    val vpnManager: VpnManager get() = VpnManager.getInstance()

    val timeSource: TimeSource get() = TimeSource.get()

    // ── ViewModelFactory ──

    val viewModelFactory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {

        // The cast is sound because each branch builds exactly the class it compared against.
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(
            modelClass: Class<T>,
            extras: CreationExtras
        ): T {
            // Identity comparison matches only the exact class, never a subclass. Any class not
            // listed reaches error and throws IllegalStateException naming it.
            return when {
                modelClass === HomeViewModel::class.java ->
                    HomeViewModel(
                        vpnStateRepository,
                        profileRepository,
                        proxyRepository,
                        appDataSource,
                        timeSource,
                        networkMonitor
                    ) as T

                // This ViewModel gets functions and flows instead of repositories.
                // appContext::defaultNetworkIsVpn binds whatever context is stored at the moment
                // the ViewModel is created.
                modelClass === ExitIpViewModel::class.java ->
                    ExitIpViewModel(
                        exitIpLookup::lookup,
                        proxyProber::routedNatType,
                        vpnStateRepository.state,
                        featureStore.enabled,
                        appContext::defaultNetworkIsVpn,
                        networkMonitor.changes
                    ) as T

                modelClass === ProxyViewModel::class.java ->
                    ProxyViewModel(
                        vpnStateRepository,
                        profileRepository,
                        proxyRepository,
                        appDataSource,
                        networkMonitor
                    ) as T

                modelClass === ProxyDetailViewModel::class.java -> {
                    // Route arguments come from the navigation back stack entry.
                    val detail = extras.createSavedStateHandle().toRoute<Dest.ProxyDetail>()
                    // The name and test URL come from the route, while the latency call is wrapped
                    // in a lambda so both arguments pass through unchanged.
                    ProxyDetailViewModel(
                        detail.name,
                        detail.testUrl,
                        vpnStateRepository.state,
                        proxyRepository::proxy,
                        { name, url -> proxyRepository.latency(name, url) },
                        proxyProber
                    ) as T
                }

                // A new RuleSetUpdater is built for every SubscribeViewModel, so updaters are
                // never shared between instances.
                modelClass === SubscribeViewModel::class.java ->
                    SubscribeViewModel(
                        profileRepository,
                        configValidator,
                        appDataSource,
                        RuleSetUpdater(
                            vpnStateRepository.state,
                            proxyRepository::ruleProviders,
                            proxyRepository::updateRuleProvider
                        )
                    ) as T

                modelClass === LogsViewModel::class.java ->
                    LogsViewModel(vpnStateRepository, logRepository) as T

                // A new UpdateChecker is made per ViewModel. Its user-agent text and the version
                // string are separate literals, so changing one leaves the other as it was.
                modelClass === SettingsViewModel::class.java ->
                    SettingsViewModel(
                        appVersions,
                        featureStore,
                        settingsStore,
                        themeStore,
                        UpdateChecker("meow-android/1.0.11")::latest,
                        "1.0.11"
                    ) as T

                modelClass === PerAppViewModel::class.java ->
                    PerAppViewModel(
                        perAppRepository, installedApps,
                        appDataSource
                    ) as T

                // This ViewModel receives the SavedStateHandle itself, so it reads its own
                // arguments rather than having them decoded here.
                modelClass === EditorViewModel::class.java ->
                    EditorViewModel(
                        extras.createSavedStateHandle(),
                        profileRepository, configValidator, appDataSource
                    ) as T

                modelClass === ConnectionsViewModel::class.java ->
                    ConnectionsViewModel(
                        proxyRepository,
                        connectionTracker,
                        appLabelRepository
                    ) as T

                // Only the focus field of the Rules route is passed on.
                modelClass === RulesViewModel::class.java ->
                    RulesViewModel(
                        proxyRepository,
                        extras.createSavedStateHandle().toRoute<Dest.Rules>().focus
                    ) as T

                modelClass === ConnectionDetailViewModel::class.java -> {
                    // The connection id is taken from the back stack entry's typed route, so the
                    // same id survives process recreation through the saved state.
                    val id = extras.createSavedStateHandle().toRoute<Dest.ConnectionDetail>().id
                    // connectionsPolling is called once per ViewModel, so each detail screen gets
                    // its own polling source over the shared tracker.
                    ConnectionDetailViewModel(
                        id,
                        connectionTracker,
                        connectionsPolling(proxyRepository, connectionTracker),
                        proxyRepository::rules,
                        proxyRepository::closeConnection,
                        proxyRepository::proxies,
                        { name -> proxyRepository.dnsLookup(name) },
                        ipGeoLookup::lookup,
                        appLabelRepository::labelOf,
                        proxyRepository::connectionNotes
                    ) as T
                }

                modelClass === DnsViewModel::class.java ->
                    DnsViewModel { name -> proxyRepository.dnsLookup(name) } as T

                // The snapshot call is wrapped so it always runs on Dispatchers.IO, whichever
                // dispatcher the ViewModel calls it from.
                modelClass === StatisticsViewModel::class.java ->
                    StatisticsViewModel(
                        { withContext(Dispatchers.IO) { vpnStateRepository.trafficSnapshot() } },
                        proxyRepository::proxyTraffic
                    ) as T

                modelClass === TrafficViewModel::class.java ->
                    TrafficViewModel(TrafficHistoryRepository()) as T

                // The label lambda returns null when LogbookEvents has no entry for the kind.
                // Otherwise getString resolves the resource on each call.
                modelClass === LogbookViewModel::class.java ->
                    LogbookViewModel(
                        { from, to, limit, kind -> logbookReader.query(from, to, limit, kind = kind) },
                        { kind -> LogbookEvents.findEvent(kind)?.let { appContext.getString(it.label) } }
                    ) as T

                else -> error("unknown ViewModel: ${modelClass.name}")
            }
        }
    }

    // ── TrafficDetails factory ──

    fun trafficDetails(route: Dest.TrafficDetails): TrafficDetailsViewModel {
        // This ViewModel is built by direct call with the route in hand, not through
        // viewModelFactory.
        val filter = TrafficFilter(route.host, route.app, route.policy, route.network)
        // The match is exact and case-sensitive. For example, a route period of "today" in
        // lowercase matches no entry name and falls back to Period.Today.
        val period = Period.entries.firstOrNull { it.name == route.period }
            ?: Period.Today
        // The same rule applies here: any value that is not exactly a TrafficGroup entry name gives
        // TrafficGroup.Host.
        val groupBy = TrafficGroup.entries.firstOrNull { it.name == route.by }
            ?: TrafficGroup.Host
        // The report lambda unpacks the filter positionally into host, app, policy and network.
        // That order must stay aligned with HistoryStore.report's parameters.
        return TrafficDetailsViewModel(
            filter,
            period,
            groupBy,
            { from, to, by, f ->
                historyStore.report(
                    from, to, by,
                    f.host, f.app, f.policy, f.network
                )
            },
            historyStore::clear,
            appLabelRepository.appLabels,
            appLabelRepository::request
        )
    }
}
