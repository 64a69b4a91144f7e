/* Stands in for Compose foundation-layout's RowScope (a3_2) and ColumnScope (z_2) under minified names. */
package x1

typealias a3_2 = androidx.compose.foundation.layout.RowScope
typealias z_2 = androidx.compose.foundation.layout.ColumnScope
