/*
 * Decodes QR text from raw luminance frames in a single quick pass. A reusable buffer and a flip
 * flag are carried between calls, so results depend on the order frames arrive in.
 */
package app.qrcode

import com.google.zxing.PlanarYUVLuminanceSource
import java.nio.ByteBuffer
import kotlin.experimental.inv

// Grabs the Y plane out of a frame and pushes it to QrDecoder.

/**
 * `-> null` means "no QR found in this frame"; the caller just moves on.
 */
class QrFrameReader {
    // Toggled on every frame; when set, the frame is inverted before decoding.
    private var flipped = false

    // Reusing one buffer across frames; reallocate only when the frame size changes
    private var buffer = ByteArray(0)

    fun decodeFrame(
        plane: ByteBuffer,
        rowStride: Int,
        width: Int,
        height: Int,
    ): String? {
        if (buffer.size != width * height) {
            buffer = ByteArray(width * height)
        }

        // Copy row by row, leaving out the padding at the end of each row.
        for (y in 0 until height) {
            // Rows start every rowStride bytes but hold width pixels; with width 640 and rowStride
            // 704, the last 64 bytes of each row are skipped.
            plane.position(y * rowStride)
            plane.get(buffer, y * width, width)
        }

        if (flipped) {
            // Invert every luminance byte (XOR 0xFF).
            for (i in buffer.indices) {
                buffer[i] = buffer[i].inv()
            }
        }
        // Alternating means light-on-dark codes get tried on every second frame without a second
        // decode per frame.
        flipped = !flipped

        val source = PlanarYUVLuminanceSource(buffer, width, height, 0, 0, width, height, false)
        return QrDecoder.decode(source, tryHarder = false)
    }
}
