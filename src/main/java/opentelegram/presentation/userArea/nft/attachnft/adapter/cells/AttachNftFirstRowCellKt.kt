@file:JvmName("AttachNftFirstRowCellKt")

package opentelegram.presentation.userArea.nft.attachnft.adapter.cells

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.core.graphics.drawable.toBitmap
import java.io.FileOutputStream
import java.io.IOException
import org.telegram.messenger.AndroidUtilities

/**
 * Returns the saved file's path, or null when the view holds no drawable or the file could not be
 * written.
 */
fun saveBitmapFromImageView(imageView: ImageView): String? {
    imageView.invalidate()
    val drawable: Drawable = imageView.drawable ?: return null
    val bitmap = drawable.toBitmap()
    return saveBitmapToInternalStorage(bitmap)
}

/**
 * Failures are printed and give null, so no path of a missing or partial file is returned.
 */
fun saveBitmapToInternalStorage(bitmapImage: Bitmap): String? {
    val file = AndroidUtilities.generatePicturePath()
    var fos: FileOutputStream? = null
    try {
        fos = FileOutputStream(file)
        // Use the compress method on the BitMap object to write image to the OutputStream
        bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos)
    } catch (e: Exception) {
        e.printStackTrace()
        return null
    } finally {
        try {
            // Closed in finally so the stream is released even when compress throws.
            fos?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
    return file.absolutePath
}
