/*
 * Whether decoding ignores an image's EXIF orientation or respects it, in two modes.
 */
package decode

enum class ExifPolicy { IGNORE, RESPECT_PERFORMANCE, RESPECT_ALL }
