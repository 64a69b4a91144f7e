package ui.traffic

import app.repo.TrafficTotals

/** Screen-specific aggregate usage; the detailed breakdown is in [TrafficDetailsUiState]. */
data class TrafficUiState(
    val today: TrafficTotals = TrafficTotals.zero,
    val thisMonth: TrafficTotals = TrafficTotals.zero,
)
