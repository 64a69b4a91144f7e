/* Stands in for androidx.core's WindowInsetsCompat.Type under minified names (s_2 = Type). */
package i6

import androidx.core.view.WindowInsetsCompat

object g1_2 {
    object s_2 {
        fun b(): Int = WindowInsetsCompat.Type.captionBar()
        fun c(): Int = WindowInsetsCompat.Type.displayCutout()
        fun d(): Int = WindowInsetsCompat.Type.ime()
        fun f(): Int = WindowInsetsCompat.Type.mandatorySystemGestures()
        fun g(): Int = WindowInsetsCompat.Type.navigationBars()
        fun h(): Int = WindowInsetsCompat.Type.statusBars()
        fun j(): Int = WindowInsetsCompat.Type.systemGestures()
        fun k(): Int = WindowInsetsCompat.Type.tappableElement()
    }
}
