package size

/**
 * A null side is undefined.
 */
data class TargetSize(val width: Int?, val height: Int?) {
    companion object {
        val ORIGINAL = TargetSize(null, null)
    }
}
