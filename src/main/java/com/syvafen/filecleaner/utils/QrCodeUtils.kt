package com.syvafen.filecleaner.utils

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

/**
 * QR codes as bitmaps, through ZXing.
 */
object QrCodeUtils {

    /** A square QR code of the text, size pixels wide, black on white. */
    @JvmStatic
    fun createQrCodeBitmap(text: String, size: Int): Bitmap {
        // The margin of 1 keeps a one-module quiet zone. ZXing scales the code to size by size.
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, mapOf(EncodeHintType.MARGIN to 1))
        // Row-major order: i % size is the column and i / size is the row.
        val pixels = IntArray(size * size) { i -> if (matrix.get(i % size, i / size)) Color.BLACK else Color.WHITE }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
    }
}
