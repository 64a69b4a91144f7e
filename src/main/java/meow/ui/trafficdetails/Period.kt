/*
 * Maps each selectable period to an inclusive pair of epoch days, measured from a given current
 * date.
 */
package meow.ui.trafficdetails

import java.time.LocalDate

/**
 * A calendar range shown on the traffic details screen.
 */
enum class Period {
    Today,
    ThisMonth,
    LastMonth,
    ;

    /** The inclusive epoch-day range this period covers, as of `today`. */
    fun toDateRange(today: LocalDate): Pair<Long, Long> = when (this) {
        Today -> today.toEpochDay() to today.toEpochDay()
        // ThisMonth ends at today, not at the last day of the month.
        ThisMonth -> today.withDayOfMonth(1).toEpochDay() to today.toEpochDay()
        LastMonth -> {
            val firstOfLastMonth = today.withDayOfMonth(1).minusMonths(1)
            // For a day in January, the start is December 1 of the year before and the end is
            // December 31.
            firstOfLastMonth.toEpochDay() to firstOfLastMonth.plusMonths(1).minusDays(1).toEpochDay()
        }
    }
}
