package decode

/**
 * What TaskRunner kind 23 decodes: the encoded image, how to decode it, and how to treat its EXIF
 * orientation.
 */
class BitmapDecoder(val source: ImageSource, val options: DecodeOptions, val exifPolicy: ExifPolicy)
