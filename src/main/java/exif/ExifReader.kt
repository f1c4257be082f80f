/*
 * Parses EXIF from a stream once, when built; orientation() answers ORIENTATION_NORMAL when the
 * tag is missing.
 */
package exif

import android.media.ExifInterface
import java.io.InputStream

class ExifReader(stream: InputStream) {
    private val exif = ExifInterface(stream)

    fun orientation(): Int =
        exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
}
