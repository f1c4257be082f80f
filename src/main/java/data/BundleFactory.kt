/*
 * Makes a new, empty Bundle on each call.
 */
package data

import android.os.Bundle

object BundleFactory {
    fun bundleOf(): Bundle = Bundle()
}
