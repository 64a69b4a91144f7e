package app.connection.detail

import androidx.compose.ui.graphics.Color

/** A labelled value row. */
internal data class Line(
    val label: Int,
    val value: String,
    val valueColor: Color? = null,
    val detail: String? = null,
    val onClick: (() -> Unit)? = null,
    val testTag: String? = null,
)
