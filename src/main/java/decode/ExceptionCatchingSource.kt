package decode

import okio.Buffer
import okio.ForwardingSource
import okio.Source

/**
 * Keeps the exception a read threw, so that it can be rethrown after a decoder swallowed it.
 */
class ExceptionCatchingSource(delegate: Source) : ForwardingSource(delegate) {
    var exception: Exception? = null

    override fun read(sink: Buffer, byteCount: Long): Long = try {
        super.read(sink, byteCount)
    } catch (e: Exception) {
        exception = e
        throw e
    }
}
