/*
 * Turns camera analysis frames into decoded QR text for onText, closing every frame after it is
 * read so the camera can deliver the next; the reader keeps its state across frames.
 */
package app.qrcode

import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy

// Pulls the Y plane out of each frame and bounces it over to QrFrameReader.
class QrCodeAnalyzer(private val onText: (String) -> Unit) : ImageAnalysis.Analyzer {
    private val frameReader = QrFrameReader()

    override fun analyze(image: ImageProxy) {
        image.use {
            val y = image.planes[0]
            // The elvis return@use skips onText when no code is found, while use still closes the
            // image.
            onText(
                frameReader.decodeFrame(
                    plane = y.buffer,
                    rowStride = y.rowStride,
                    width = image.width,
                    height = image.height,
                ) ?: return@use
            )
        }
    }
}
