/*
 * The dimension a traffic report is grouped by. Every `when` over it lists Host, App, Policy,
 * Interface in this order, and the segmented row follows `entries`.
 */
package traffic

enum class TrafficGroup { Host, App, Policy, Interface }
