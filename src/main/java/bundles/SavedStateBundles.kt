/*
 * Reads the nested Bundle under a key, null when it is missing or not a Bundle.
 */
package bundles

import android.os.Bundle

object SavedStateBundles {
    fun getBundle(bundle: Bundle, key: String): Bundle? = bundle.getBundle(key)
}
