// Stand-in for outside code that no registry here serves: the dashboard libraries' screens and Muzei
// worker, kept to the value each screen makes on first use (see StubScreen).
package dev.jahir.blueprint.ui.fragments

import dev.jahir.frames.ui.activities.base.StubScreen

class ApplyFragment : StubScreen() { companion object : StubScreen.Values<ApplyFragment>() }

class HomeFragment : StubScreen() { companion object : StubScreen.Values<HomeFragment>() }

class IconsCategoriesFragment : StubScreen() { companion object : StubScreen.Values<IconsCategoriesFragment>() }

class RequestFragment : StubScreen() { companion object : StubScreen.Values<RequestFragment>() }
