package buffer

import okio.BufferedSource
import okio.Source

/**
 * Reads ahead of upstream without consuming it.
 */
class PeekSource(upstream: BufferedSource) : Source by upstream.peek()
