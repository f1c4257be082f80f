// Stand-in for outside code that no registry here serves: the dashboard libraries' screens and Muzei
// worker, kept to the value each screen makes on first use (see StubScreen).
package dev.jahir.kuper.ui.fragments

import dev.jahir.frames.ui.activities.base.StubScreen

class ComponentsFragment : StubScreen() { companion object : StubScreen.Values<ComponentsFragment>() }
