package io.github.evrolix.meow

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.SemanticsNodeInteraction
import java.io.File
import kotlin.math.roundToInt

/** Draws the activity's window into a bitmap (works under @GraphicsMode(NATIVE); captureToImage() does not, on sdk 35). */
fun drawWindow(activity: Activity): Bitmap {
    val root = activity.window.decorView
    val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
    root.draw(Canvas(bmp))
    return bmp
}

/** The part of the window that one semantics node covers: a stand-in for captureToImage(). */
fun SemanticsNodeInteraction.drawToBitmap(activity: Activity): Bitmap {
    val r = fetchSemanticsNode().boundsInWindow
    val full = drawWindow(activity)
    val left = r.left.roundToInt().coerceIn(0, full.width - 1)
    val top = r.top.roundToInt().coerceIn(0, full.height - 1)
    return Bitmap.createBitmap(full, left, top,
        r.width.roundToInt().coerceIn(1, full.width - left), r.height.roundToInt().coerceIn(1, full.height - top))
}

fun Bitmap.savePng(file: File): File {
    file.parentFile?.mkdirs()
    file.outputStream().use { compress(Bitmap.CompressFormat.PNG, 100, it) }
    return file
}
