// Stand-in for outside code that no registry here serves: the dashboard libraries' screens and Muzei
// worker, kept to the value each screen makes on first use (see StubScreen).
package dev.jahir.frames.ui.fragments

import dev.jahir.frames.ui.activities.base.StubScreen

class CollectionsFragment : StubScreen() { companion object : StubScreen.Values<CollectionsFragment>() }

class SettingsFragment : StubScreen() { companion object : StubScreen.Values<SettingsFragment>() }

class WallpapersFragment : StubScreen() { companion object : StubScreen.Values<WallpapersFragment>() }
