/*
 * Loads images from content URIs at a bounded size, decodes QR text from them, and renders QR
 * matrices as bitmaps. decodeQrImage reads the image on the IO dispatcher, then builds luminance
 * and decodes on the Default dispatcher using the try-harder path of QrDecoder.
 */
package app.qrcode

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.BitMatrix
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.max

private const val MAX_IMAGE_DIMENSION = 2048

fun Context.loadBitmap(uri: Uri): Bitmap? {
    return loadSampledBitmap(this, uri)
}

suspend fun Context.decodeQrImage(uri: Uri): String? {
    val bitmap =
        withContext(Dispatchers.IO) {
            // Any exception while opening or decoding the image becomes null, so the whole call
            // returns null.
            runCatching { loadBitmap(uri) }.getOrNull()
        } ?: return null
    return withContext(Dispatchers.Default) {
        val argb = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(argb, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, argb)
        // getPixels has already copied the pixels into argb, and the luminance source is built
        // from that array, not from the bitmap.
        bitmap.recycle()
        QrDecoder.decode(source, true)
    }
}

private fun loadSampledBitmap(
    context: Context,
    uri: Uri,
): Bitmap? {
    // A bounds-only pass reads the size without allocating pixels; if the stream cannot be opened
    // or read, the size check below returns null.
    val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }

    if (options.outWidth <= 0 || options.outHeight <= 0) return null

    // Double the sample size until the long edge fits within MAX_IMAGE_DIMENSION.
    var sampleSize = 1
    // For 5000x3000 the loop goes 1, 2, 4: 5000/2 = 2500 is still over 2048, while 5000/4 = 1250
    // fits.
    while (max(options.outWidth, options.outHeight) / sampleSize > MAX_IMAGE_DIMENSION) sampleSize *= 2

    val decodeOptions = BitmapFactory.Options().apply { inSampleSize = sampleSize }
    return context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, decodeOptions) }
}

fun BitMatrix.toBitmap(scale: Int = 1): Bitmap {
    val finalWidth = width * scale
    val finalHeight = height * scale

    val pixels = IntArray(finalWidth * finalHeight)
    for (y in 0 until finalHeight) {
        for (x in 0 until finalWidth) {
            // Each module fills a scale-by-scale block; with scale 3, pixel (7, 4) reads module
            // (2, 1).
            pixels[y * finalWidth + x] = if (get(x / scale, y / scale)) Color.BLACK else Color.WHITE
        }
    }

    return Bitmap.createBitmap(pixels, finalWidth, finalHeight, Bitmap.Config.ARGB_8888)
}
