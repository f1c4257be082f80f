/*
 * A decoded drawable, and whether decoding changed it from its source size.
 */
package decode

import android.graphics.drawable.Drawable

class DecodeResult(val drawable: Drawable, val isSampled: Boolean)
