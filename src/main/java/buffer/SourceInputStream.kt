/*
 * Exposes an okio BufferedSource as a java.io InputStream, passing reads straight through.
 */
package buffer

import okio.BufferedSource
import java.io.FilterInputStream

class SourceInputStream(source: BufferedSource, kind: Int) : FilterInputStream(source.inputStream())
