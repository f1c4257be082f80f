/*
 * Carries how an image is decoded: bitmap config, color space, premultiplication and whether
 * RGB_565 is allowed, plus target size, scale and the upscaling limit.
 */
package decode

import android.content.Context
import android.graphics.Bitmap
import android.graphics.ColorSpace
import size.Scale
import size.TargetSize

class DecodeOptions(
    val context: Context,
    val config: Bitmap.Config?,
    val colorSpace: ColorSpace?,
    val premultiplied: Boolean,
    val allowRgb565: Boolean,
    val size: TargetSize,
    val scale: Scale,
    val limitUpscaling: Boolean,
)
