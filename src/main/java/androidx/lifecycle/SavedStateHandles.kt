package androidx.lifecycle

import android.os.Bundle

object SavedStateHandles {
    /**
     * The owner's saved-state handles, made on first use and kept under one key, so the same owner
     * always gets the same object.
     */
    fun of(owner: ValueStoreOwner): Any =
        owner.values.getOrPut("androidx.lifecycle.internal.SavedStateHandlesVM") { LinkedHashMap<String, Bundle>() }
}
