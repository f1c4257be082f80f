// Stand-in for outside code that no registry here serves: the dashboard libraries' screens and Muzei
// worker, kept to the value each screen makes on first use (see StubScreen).
package dev.jahir.frames.ui.fragments.base

import dev.jahir.frames.ui.activities.base.StubScreen

class BaseBottomSheet : StubScreen() { companion object : StubScreen.Values<BaseBottomSheet>() }

class BaseFramesFragment : StubScreen() { companion object : StubScreen.Values<BaseFramesFragment>() }
