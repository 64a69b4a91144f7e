/*
 * How the tile starts the VPN: directly, through the consent activity, or by opening the app
 * when there is no profile to run.
 */
package control

enum class StartAction { Direct, Consent, OpenApp }
