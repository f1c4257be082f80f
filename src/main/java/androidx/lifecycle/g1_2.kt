package androidx.lifecycle

/**
 * Keeps values for its owner by key.
 */
open class g1_2 {
    val values = HashMap<String, Any>()
}
