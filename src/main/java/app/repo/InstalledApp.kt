/*
 * Holds one installed application's package name, display label and system flag.
 */
package app.repo

data class InstalledApp(
    val packageName: String,
    val label: String,
    val isSystem: Boolean,
)
