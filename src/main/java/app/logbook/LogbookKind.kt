package app.logbook

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * A logged event type: its user-facing [label] and its dedicated [icon].
 */
internal data class LogbookKind(val label: Int, val icon: ImageVector)
