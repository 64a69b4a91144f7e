/*
 * Stands in for the filled icon getters of Compose's material icons under minified names: each
 * object's a(...) gives one icon (the name it stands for is the property it reads).
 */
package t2

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CallMade
import androidx.compose.material.icons.filled.CallReceived
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Checklist
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.ContentPaste
import androidx.compose.material.icons.filled.DataUsage
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.EditNote
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.FolderOpen
import androidx.compose.material.icons.filled.Hub
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Input
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.NetworkCheck
import androidx.compose.material.icons.filled.Notes
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Public
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.ReportProblem
import androidx.compose.material.icons.filled.RestartAlt
import androidx.compose.material.icons.filled.Route
import androidx.compose.material.icons.filled.Save
import androidx.compose.material.icons.filled.SettingsEthernet
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material.icons.filled.Update
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VpnKey
import androidx.compose.material.icons.filled.VpnKeyOff
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.ui.graphics.vector.ImageVector

object c_2 { @JvmStatic fun a(icons: Icons.Filled): ImageVector = icons.CallMade }
object d_2 { @JvmStatic fun a(icons: Icons.Filled): ImageVector = icons.CallReceived }
object g_2 { @JvmStatic fun a(icons: Icons.Filled): ImageVector = icons.CheckCircle }
object h_2 { @JvmStatic fun a(icons: Icons.Filled): ImageVector = icons.Checklist }
object i_2 { @JvmStatic fun a(icons: Icons.Filled): ImageVector = icons.Cloud }
object j_2 { @JvmStatic fun a(icons: Icons.Filled): ImageVector = icons.CloudDownload }
object l_2 { @JvmStatic fun a(icons: Icons.Filled): ImageVector = icons.ContentCopy }
object m_2 { @JvmStatic fun a(icons: Icons.Filled): ImageVector = icons.ContentPaste }
object o_2 { @JvmStatic fun a(icons: Icons.Filled): ImageVector = icons.DataUsage }
object p_2 { @JvmStatic fun a(icons: Icons.Filled): ImageVector = icons.Delete }
object q { @JvmStatic fun a(icons: Icons.Filled): ImageVector = icons.DeleteSweep }
object s_2 { @JvmStatic fun a(icons: Icons.Filled): ImageVector = icons.Edit }
object t_2 { @JvmStatic fun a(icons: Icons.Filled): ImageVector = icons.EditNote }
object u_2 { @JvmStatic fun a(icons: Icons.Filled): ImageVector = icons.Error }
object w_2 { @JvmStatic fun a(icons: Icons.Filled): ImageVector = icons.FolderOpen }
object a0_2 { @JvmStatic fun a(icons: Icons.Filled): ImageVector = icons.Hub }
object b0_2 { @JvmStatic fun a(icons: Icons.Filled): ImageVector = icons.Info }
object c0_2 { @JvmStatic fun a(icons: Icons.Filled): ImageVector = icons.Input }
object d0_2 { @JvmStatic fun a(icons: Icons.Filled): ImageVector = icons.Language }
object f0_2 { @JvmStatic fun a(icons: Icons.Filled): ImageVector = icons.Link }
object i0_2 { @JvmStatic fun a(icons: Icons.Filled): ImageVector = icons.MoreVert }
object j0_2 { @JvmStatic fun a(icons: Icons.Filled): ImageVector = icons.NetworkCheck }
object l0_2 { @JvmStatic fun a(icons: Icons.Filled): ImageVector = icons.Notes }
object m0_2 { @JvmStatic fun a(icons: Icons.Filled): ImageVector = icons.PhotoLibrary }
object n0_2 { @JvmStatic fun a(icons: Icons.Filled): ImageVector = icons.PlayArrow }
object o0_2 { @JvmStatic fun a(icons: Icons.Filled): ImageVector = icons.Public }
object p0_2 { @JvmStatic fun a(icons: Icons.Filled): ImageVector = icons.QrCode }
object q0_2 { @JvmStatic fun a(icons: Icons.Filled): ImageVector = icons.QrCodeScanner }
object s0_2 { @JvmStatic fun a(icons: Icons.Filled): ImageVector = icons.Refresh }
object t0_2 { @JvmStatic fun a(icons: Icons.Filled): ImageVector = icons.ReportProblem }
object u0_2 { @JvmStatic fun a(icons: Icons.Filled): ImageVector = icons.RestartAlt }
object w0 { @JvmStatic fun a(icons: Icons.Filled): ImageVector = icons.Route }
object y0_2 { @JvmStatic fun a(icons: Icons.Filled): ImageVector = icons.Save }
object a1_2 { @JvmStatic fun a(icons: Icons.Filled): ImageVector = icons.SettingsEthernet }
object c1_2 { @JvmStatic fun a(icons: Icons.Filled): ImageVector = icons.Stop }
object d1_2 { @JvmStatic fun a(icons: Icons.Filled): ImageVector = icons.SwapHoriz }
object e1_2 { @JvmStatic fun a(icons: Icons.Filled): ImageVector = icons.Sync }
object g1_2 { @JvmStatic fun a(icons: Icons.Filled): ImageVector = icons.Tune }
object i1_2 { @JvmStatic fun a(icons: Icons.Filled): ImageVector = icons.Update }
object j1_2 { @JvmStatic fun a(icons: Icons.Filled): ImageVector = icons.Visibility }
object k1_2 { @JvmStatic fun a(icons: Icons.Filled): ImageVector = icons.VpnKey }
object l1_2 { @JvmStatic fun a(icons: Icons.Filled): ImageVector = icons.VpnKeyOff }
object m1_2 { @JvmStatic fun a(icons: Icons.Filled): ImageVector = icons.Warning }
object n1_2 { @JvmStatic fun a(icons: Icons.Filled): ImageVector = icons.Wifi }
