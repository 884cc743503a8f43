/*
 * Turns a Base64 string into a Bitmap and returns null when the text is not valid Base64 or
 * BitmapFactory cannot read the bytes as an image.
 */
package com.za.common.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

object BitmapDecoder {

    fun decodeBase64Image(base64Str: String): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            val bytes = Base64.decode(base64Str, Base64.DEFAULT)
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return bitmap
    }

}
