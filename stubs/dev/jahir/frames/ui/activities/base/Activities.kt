// Stand-in for outside code that no registry here serves: the dashboard libraries' screens and Muzei
// worker, kept to the value each screen makes on first use (see StubScreen).
package dev.jahir.frames.ui.activities.base

import android.os.Bundle

/**
 * The shared base of the stand-in screens: each makes its value on first use and keeps it.
 */
open class StubScreen {
    private val value by lazy { Bundle() }

    /**
     * The companion of each screen class.
     */
    open class Values<T : StubScreen> {
        fun lazyInit(x: T): Bundle = x.value
    }
}

class BaseChangelogDialogActivity : StubScreen() { companion object : Values<BaseChangelogDialogActivity>() }

class BaseLicenseCheckerActivity : StubScreen() { companion object : Values<BaseLicenseCheckerActivity>() }

class BaseThemedActivity : StubScreen() { companion object : Values<BaseThemedActivity>() }

class BaseWallpaperFetcherActivity : StubScreen() { companion object : Values<BaseWallpaperFetcherActivity>() }
