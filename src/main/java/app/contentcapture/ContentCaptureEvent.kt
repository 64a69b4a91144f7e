package app.contentcapture

import app.contentcapture.compat.StructureCompat

/**
 * Data class representing a captured content capture event.
 */
data class ContentCaptureEvent(
    val id: Int,
    val timestamp: Long,
    val type: ContentCaptureType,
    val structureCompat: StructureCompat?
)
