/*
 * The proxy groups screen: the engine's groups with their members and last delays, read on each
 * connect and after each change, one expanded group, selection of a node in a selector group, and
 * a latency test per group whose progress overlays the members' delays while it runs.
 */
package app.proxy

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.ProxyGroup
import api.ProxyRepository
import app.datasource.AppDataSource
import app.logging.Logger
import app.repo.ProfileRepository
import app.torlavio.NetworkMonitor
import app.vpn.VpnStateRepository
import io.github.evrolix.meow.bg.VpnServiceState
import java.io.IOException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ProxyViewModel(
    private val vpnStateRepository: VpnStateRepository,
    profileRepository: ProfileRepository,
    private val proxyRepository: ProxyRepository,
    analytics: AppDataSource,
    networkMonitor: NetworkMonitor,
) : ViewModel() {

    private val groups = MutableStateFlow<List<ProxyGroupItem>>(emptyList())
    private val expanded = MutableStateFlow<String?>(null)
    private val tests = MutableStateFlow<Map<String, GroupTestProgress>>(emptyMap())

    /**
     * Any emission of the five flows rebuilds the state, with test progress folded into the groups
     * by applyTestResults. WhileSubscribed(5_000) keeps the upstream running five seconds after
     * the last collector leaves, so a short gap does not restart it.
     */
    val state: StateFlow<ProxyGroupsUiState> =
        combine(
            vpnStateRepository.state,
            profileRepository.observeSelectedProfile().map { it != null },
            groups, expanded, tests,
        ) { vpn, hasProfile, groups, expanded, tests ->
            ProxyGroupsUiState(vpn, hasProfile, groups.applyTestResults(tests), expanded)
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), ProxyGroupsUiState())

    init {
        viewModelScope.launch {
            // Each Connected emission reloads the groups and any other state empties them, so the
            // screen falls back to its placeholder; a StateFlow skips equal values, so reloads
            // happen once per change into Connected.
            vpnStateRepository.state.collect { vpn ->
                if (vpn == VpnServiceState.State.Connected) load() else groups.value = emptyList()
            }
        }
    }

    fun onToggleExpanded(group: String) {
        // Tapping the open group closes it and tapping another replaces it, so at most one group
        // is expanded.
        expanded.update { if (it == group) null else group }
    }

    fun onSelectNode(group: String, node: String) {
        viewModelScope.launch {
            try {
                proxyRepository.selectProxy(group, node)
                // The reload makes now and the selected flags follow the engine; an IOException
                // only logs and keeps the current list.
                load()
            } catch (e: IOException) {
                Logger.error(e, "selecting $node in $group failed")
            }
        }
    }

    /** Measures every member of [group]; a group already under test is left alone. */
    fun onTestGroup(group: String) {
        val item = groups.value.firstOrNull { it.name == group } ?: return
        // The progress entry is added before the coroutine starts, so a later call for the same
        // group returns here until the run ends.
        if (group in tests.value) return
        val members = item.members.map { it.name }
        tests.update { it + (group to GroupTestProgress.fromMembers(members)) }
        viewModelScope.launch {
            try {
                // A result arriving after the entry was removed is dropped rather than recreating
                // it.
                proxyRepository.testGroup(group, item.type, members, item.testUrl).collect { result ->
                    tests.update { all -> all[group]?.let { all + (group to it.withResult(result)) } ?: all }
                }
                // Reloading after a complete run picks up the new delays from each member's
                // history.
                load()
            } catch (e: IOException) {
                Logger.error(e, "testing $group failed")
            } finally {
                // Runs on success, IOException and cancellation alike, which re-enables the
                // group's test button.
                tests.update { it - group }
            }
        }
    }

    private suspend fun load() {
        try {
            // On IOException the previous groups stay as they were.
            groups.value = proxyRepository.proxies().toGroupItems()
        } catch (e: IOException) {
            Logger.error(e, "loading proxy groups failed")
        }
    }

    /** Every entry with members is a group; a member's delay comes from its recorded history. */
    private fun ProxyGroup.toGroupItems(): List<ProxyGroupItem> =
        proxies.filter { it.value.all.isNotEmpty() }.map { (name, group) ->
            ProxyGroupItem(
                name = group.name.ifEmpty { name },
                type = group.type,
                now = group.now,
                testUrl = group.testUrl?.ifEmpty { null },
                members = group.all.map { member ->
                    val entry = proxies[member]
                    // Groups with no members are skipped and an empty group name falls back to its
                    // map key; a member missing from the map gets an empty type and history, and
                    // is selected only when its name equals the group's now.
                    ProxyNodeUi(
                        name = member,
                        type = entry?.type.orEmpty(),
                        delay = DelayState.fromHistory(entry?.history.orEmpty()),
                        selected = member == group.now,
                    )
                },
            )
        }
}
