package util

import size.Scale

object SizeUtils {
    /**
     * An undefined side gives the bound that the scale's choice between the two sides passes over.
     */
    fun toPx(px: Int?, scale: Scale): Int = px ?: when (scale) {
        Scale.FILL -> Int.MIN_VALUE
        Scale.FIT -> Int.MAX_VALUE
    }
}
