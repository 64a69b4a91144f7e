/*
 * The three kinds of network that session traffic is booked on (SessionStats' wifiEthernet,
 * cellular and other).
 */
package app.network

enum class TransportType { WifiEthernet, Cellular, Other }
