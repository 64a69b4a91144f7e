/*
 * What a tap on the Quick Settings tile does in a given VPN state.
 */
package control

enum class ClickAction { Ignore, Start, Stop }
