/* Stands in for the icon sets of Compose's material icons under minified names (a = the set). */
package r2

import androidx.compose.material.icons.Icons

object a_2 { @JvmField val a = Icons.AutoMirrored.Filled }
object b_2 { @JvmField val a = Icons.Filled }
object c_2 { @JvmField val a = Icons.Outlined }
