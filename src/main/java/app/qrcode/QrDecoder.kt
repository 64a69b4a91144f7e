/*
 * Wraps the ZXing QR reader and writer. decode runs one quick pass, or with tryHarder up to four
 * passes over the image and its inverse. encodeQr builds a matrix with fixed error correction and
 * quiet zone. All decode passes share one QRCodeReader, which is reset after each failure.
 */
package app.qrcode

import com.google.zxing.BarcodeFormat
import com.google.zxing.Binarizer
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.EncodeHintType
import com.google.zxing.LuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import com.google.zxing.common.GlobalHistogramBinarizer
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

internal object QrDecoder {
    /**
     * Used only for encoding: level M error correction and a four-module quiet zone.
     */
    private val hints =
        mapOf(
            EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.M,
            EncodeHintType.MARGIN to 4,
        )

    private val tryHarderHints =
        mapOf(
            DecodeHintType.TRY_HARDER to true,
        )

    private fun decodeWith(
        reader: QRCodeReader,
        binarizer: Binarizer,
        hintMap: Map<DecodeHintType, Any?>?,
    ): String? =
        try {
            reader.decode(BinaryBitmap(binarizer), hintMap).text
        } catch (e: ReaderException) {
            // clear the reader's state after a failed decode
            reader.reset()
            null
        }

    fun decode(
        source: LuminanceSource,
        tryHarder: Boolean,
    ): String? {
        val reader = QRCodeReader()
        if (!tryHarder) {
            // single pass with the hybrid binarizer and no hints
            return decodeWith(reader, HybridBinarizer(source), null)
        }

        // original and inverted image, each with both binarizers
        val inverted = source.invert()
        // The first pass that returns text wins. The plain image goes before the inverted one, and
        // hybrid goes before global histogram, so light-on-dark codes are tried only after the
        // normal attempts fail.
        for (image in listOf(source, inverted)) {
            for (binarizer in listOf(HybridBinarizer(image), GlobalHistogramBinarizer(image))) {
                decodeWith(reader, binarizer, tryHarderHints)?.let { return it }
            }
        }
        return null
    }

    fun encodeQr(text: String): BitMatrix? =
        try {
            // With zero width and height, ZXing sizes the matrix to the code itself, one cell per
            // module, margin included.
            QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0, hints)
        } catch (e: WriterException) {
            null
        }
}
