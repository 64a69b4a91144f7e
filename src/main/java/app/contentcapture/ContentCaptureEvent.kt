package app.contentcapture

import androidx.core.view.ViewStructureCompat

/**
 * Data class representing a captured content capture event.
 */
data class ContentCaptureEvent(
    val id: Int,
    val timestamp: Long,
    val type: ContentCaptureType,
    val structureCompat: ViewStructureCompat?
)
