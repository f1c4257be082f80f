/*
 * The image MIME types that are listed as carrying EXIF data.
 */
package decode

object ExifSupport {
    val mimeTypes = setOf("image/jpeg", "image/webp", "image/heic", "image/heif")
}
