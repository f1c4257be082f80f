// Stand-in for outside code that no registry here serves: the dashboard libraries' screens and Muzei
// worker, kept to the value each screen makes on first use (see StubScreen).
package dev.jahir.frames.ui.activities

import dev.jahir.frames.ui.activities.base.StubScreen

class AboutActivity : StubScreen() { companion object : StubScreen.Values<AboutActivity>() }

class MuzeiSettingsActivity : StubScreen() { companion object : StubScreen.Values<MuzeiSettingsActivity>() }
