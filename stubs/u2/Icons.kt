/*
 * Stands in for the outlined icon getters of Compose's material icons under minified names: each
 * object's a(...) gives one icon (the name it stands for is the property it reads).
 */
package u2

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.ui.graphics.vector.ImageVector

object a_2 { @JvmStatic fun a(icons: Icons.Outlined): ImageVector = icons.Delete }
