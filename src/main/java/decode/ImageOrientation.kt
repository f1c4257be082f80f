/*
 * A rotation and flip; DEFAULT means unrotated and not flipped.
 */
package decode

class ImageOrientation(val rotation: Int, val isFlipped: Boolean) {
    companion object {
        val DEFAULT = ImageOrientation(0, false)
    }
}
