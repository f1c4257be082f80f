/*
 * Checks that TaskRunner kinds 5, 13, 21 and 27 each keep one object per screen instance. Repeated
 * calls on the same screen return the same object, and a new screen gets a different one.
 */
package app.work

import dev.jahir.blueprint.ui.fragments.ApplyFragment
import dev.jahir.frames.muzei.FramesArtWorker
import dev.jahir.frames.ui.activities.base.BaseThemedActivity
import dev.jahir.kuper.ui.fragments.ComponentsFragment
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    @Test
    fun eachScreenKeepsTheValueItMadeFirst() {
        for ((kind, make) in listOf(5 to ::ApplyFragment, 13 to ::BaseThemedActivity, 21 to ::ComponentsFragment, 27 to ::FramesArtWorker)) {
            val screen = make()
            assertSame(TaskRunner(kind, screen)(), TaskRunner(kind, screen)())
            assertNotSame(TaskRunner(kind, screen)(), TaskRunner(kind, make())())
        }
        // Kind 6 cannot take an ApplyFragment as its payload and fails with ClassCastException.
        assertThrows(ClassCastException::class.java) { TaskRunner(6, ApplyFragment())() }
    }
}
