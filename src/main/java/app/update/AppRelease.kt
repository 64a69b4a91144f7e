package app.update

/** A GitHub release, reduced to what the updater acts on. */
data class AppRelease(
    /** Tag with the leading `v` stripped. */
    val version: String,
    /** Body of the release notes. May be empty. */
    val notes: String,
    /** Release page URL. */
    val pageUrl: String,
    /** APK asset URL, preferring a universal build. Null when the release has no .apk asset. */
    val apkUrl: String?,
)
