/*
 * Pairs a proxy mode with package names, defaulting to Proxy and an empty set.
 */
package app.repo

data class PerAppConfig(
    val mode: ProxyMode = ProxyMode.Proxy,
    val packages: Set<String> = emptySet(),
)
