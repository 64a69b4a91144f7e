/*
 * Stand-in for the device camera (the CameraX camera bound to an ImageAnalysis use case). Each
 * frame is made from an image file (the system property meow.camera.image, or [imageFile] set at
 * run time): a YUV_420_888 ImageProxy whose Y plane holds the image's luminance and whose chroma
 * planes are neutral. Frames go to the analyzer on a background thread, one per period, until the
 * handle that start returns is closed; the analyzer closes each frame.
 */
package app.qrcode

import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Rect
import android.media.Image
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.impl.TagBundle
import androidx.camera.core.impl.utils.ExifData
import java.io.File
import java.nio.ByteBuffer
import kotlin.concurrent.thread

object CameraFrames {
    /** Path of the image the camera sees; no frames are delivered while it is null. */
    @Volatile
    var imageFile: String? = System.getProperty("meow.camera.image")

    fun start(analyzer: ImageAnalysis.Analyzer, periodMillis: Long = 100L): AutoCloseable {
        val worker = thread(name = "camera-frames", isDaemon = true) {
            try {
                while (!Thread.currentThread().isInterrupted) {
                    imageFile?.let(::readFrame)?.let(analyzer::analyze)
                    Thread.sleep(periodMillis)
                }
            } catch (e: InterruptedException) {
                // closed
            }
        }
        return AutoCloseable { worker.interrupt() }
    }

    /** Null when the file is missing or is not an image. */
    private fun readFrame(path: String): ImageProxy? {
        val bytes = File(path).takeIf { it.isFile }?.readBytes() ?: return null
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return null
        val w = bitmap.width
        val h = bitmap.height
        val argb = IntArray(w * h)
        bitmap.getPixels(argb, 0, w, 0, 0, w, h)
        bitmap.recycle()
        val luma = ByteArray(w * h) { i ->
            val c = argb[i]
            ((299 * (c shr 16 and 0xFF) + 587 * (c shr 8 and 0xFF) + 114 * (c and 0xFF)) / 1000).toByte()
        }
        return Frame(w, h, luma)
    }

    private class Plane(private val bytes: ByteArray, private val stride: Int) : ImageProxy.PlaneProxy {
        private val buffer = ByteBuffer.wrap(bytes)
        override fun getRowStride(): Int = stride
        override fun getPixelStride(): Int = 1
        override fun getBuffer(): ByteBuffer = buffer
    }

    private class Frame(private val w: Int, private val h: Int, luma: ByteArray) : ImageProxy {
        private var crop = Rect(0, 0, w, h)
        private val chroma = ByteArray((w + 1) / 2 * ((h + 1) / 2)) { 128.toByte() }
        private val planes = arrayOf<ImageProxy.PlaneProxy>(
            Plane(luma, w), Plane(chroma, (w + 1) / 2), Plane(chroma.copyOf(), (w + 1) / 2),
        )
        private val info = object : ImageInfo {
            private val timestamp = System.nanoTime()
            override fun getTagBundle(): TagBundle = TagBundle.emptyBundle()
            override fun getTimestamp(): Long = timestamp
            override fun getRotationDegrees(): Int = 0
            override fun populateExifData(exifBuilder: ExifData.Builder) {}
        }

        override fun close() {}
        override fun getCropRect(): Rect = crop
        override fun setCropRect(rect: Rect?) { crop = rect ?: Rect(0, 0, w, h) }
        override fun getFormat(): Int = ImageFormat.YUV_420_888
        override fun getHeight(): Int = h
        override fun getWidth(): Int = w
        override fun getPlanes(): Array<ImageProxy.PlaneProxy> = planes
        override fun getImageInfo(): ImageInfo = info
        override fun getImage(): Image? = null
    }
}
