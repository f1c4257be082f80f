package androidx.lifecycle

import android.os.Bundle

object v0_2 {
    /**
     * The owner's saved-state handles, made on first use and kept under one key, so the same owner
     * always gets the same object.
     */
    fun e(owner: g1_2): Any =
        owner.values.getOrPut("androidx.lifecycle.internal.SavedStateHandlesVM") { LinkedHashMap<String, Bundle>() }
}
