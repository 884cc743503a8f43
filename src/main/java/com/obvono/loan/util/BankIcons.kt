/*
 * Loads a bank's icon bitmap from the app's bundled assets. If the bank's own asset can't be
 * opened or decoded, it falls back to a shared default asset.
 */
package com.obvono.loan.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.obvono.loan.app.ZALoanApp
import java.io.IOException

class BankIcons {
    companion object {
        private val appContext = ZALoanApp.getLoanApp()

        fun loadBankIcon(bankCode: String): Bitmap? {
            var bitmap: Bitmap? = null
            // Lower-cases the code and appends 2, so bank code ABC maps to
            // bankimgs/bank_icon_abc2.png.
            val path = "bankimgs/bank_icon_${bankCode.toLowerCase()}2.png"
            val assets = appContext.assets
            try {
                val inStream = assets.open(path)
                bitmap = BitmapFactory.decodeStream(inStream)
                inStream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            // Fall back to the default icon when the bank has none
            if (bitmap == null) {
                try {
                    val inStream = assets.open("bankimgs/bank_icon_default2.png")
                    bitmap = BitmapFactory.decodeStream(inStream)
                    inStream.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

            // Null only when both the bank's icon and the default icon fail to load.
            return bitmap
        }
    }
}
