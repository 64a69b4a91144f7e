package app.contentcapture

/** Whether a captured view appeared or disappeared. */
enum class ContentCaptureType {
    VIEW_APPEAR,
    VIEW_DISAPPEAR,
}
