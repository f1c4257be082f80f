/*
 * Shares one Paint that has bitmap filtering turned on for scaled drawing.
 */
package decode

import android.graphics.Paint

object DecodeDefaults {
    val paint = Paint(Paint.FILTER_BITMAP_FLAG)
}
