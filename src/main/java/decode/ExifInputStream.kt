package decode

import java.io.FilterInputStream
import java.io.InputStream

/**
 * ExifInterface reads nothing from a stream that says 0 bytes are available, so this one answers a
 * large count.
 */
class ExifInputStream(stream: InputStream) : FilterInputStream(stream) {
    override fun available() = 1 shl 30
}
