/*
 * Stands in for the auto-mirrored filled icon getters of Compose's material icons under minified names: each
 * object's a(...) gives one icon (the name it stands for is the property it reads).
 */
package s2

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Article
import androidx.compose.material.icons.automirrored.filled.Rule
import androidx.compose.material.icons.automirrored.filled.ShowChart
import androidx.compose.ui.graphics.vector.ImageVector

object a_2 { @JvmStatic fun a(icons: Icons.AutoMirrored.Filled): ImageVector = icons.ArrowBack }
object b_2 { @JvmStatic fun a(icons: Icons.AutoMirrored.Filled): ImageVector = icons.Article }
object d_2 { @JvmStatic fun a(icons: Icons.AutoMirrored.Filled): ImageVector = icons.Rule }
object e_2 { @JvmStatic fun a(icons: Icons.AutoMirrored.Filled): ImageVector = icons.ShowChart }
