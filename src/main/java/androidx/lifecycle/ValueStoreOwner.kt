package androidx.lifecycle

/**
 * Keeps values for its owner by key.
 */
open class ValueStoreOwner {
    val values = HashMap<String, Any>()
}
