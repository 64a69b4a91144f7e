package app.connection.detail

import v3.r1_2

/** A labelled value row. */
internal data class Line(
    val label: Int,
    val value: String,
    val valueColor: r1_2? = null,
    val detail: String? = null,
    val onClick: (() -> Unit)? = null,
    val testTag: String? = null,
)
