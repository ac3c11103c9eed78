/*
 * Encodes text into a QR bit matrix with zxing's QRCodeWriter and copies it, pixel by pixel, into
 * an ARGB_8888 bitmap of exactly the requested size.
 */
package com.v.shortvideo.utils

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter

/**
 * Draws QR codes with zxing.
 */
object QRCodeUtil {
    /**
     * Black modules on white, width x height pixels; null for empty content or a failed encode.
     */
    fun createQRCodeBitmap(content: String?, width: Int, height: Int): Bitmap? {
        if (content.isNullOrEmpty() || width <= 0 || height <= 0) return null
        return try {
            // UTF-8 lets non-Latin text encode, and MARGIN 1 keeps the quiet zone at one module
            // rather than the writer's wider default.
            val hints = mapOf(EncodeHintType.CHARACTER_SET to "UTF-8", EncodeHintType.MARGIN to 1)
            // The writer scales the code to fill width by height, so the matrix matches the bitmap
            // size and can be read index for index.
            val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints)
            val pixels = IntArray(width * height)
            for (y in 0 until height) {
                for (x in 0 until width) {
                    // Pixels are stored row by row, so (x, y) sits at y * width + x; for example x
                    // 3, y 2 in a width of 100 is index 203.
                    pixels[y * width + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
                }
            }
            Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
        } catch (e: WriterException) {
            null
        }
    }
}
