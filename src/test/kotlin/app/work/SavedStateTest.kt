/*
 * Exercises SavedStateController's restore and save for one SavedStateOwner and its registry, and
 * the per-owner object that TaskRunner kind 1 returns. restoreState must come first, run only
 * once, and happen before the owner is STARTED. saveState writes provider bundles and any
 * unconsumed restored entries under one key, and leaves that key out when there is nothing to
 * write.
 */
package app.work

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ValueStoreOwner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import savedstate.SavedStateOwnerHolder

@RunWith(RobolectricTestRunner::class)
class SavedStateTest {
    private val owner = SavedStateOwner()
    private val controller = SavedStateController(SavedStateOwnerHolder(owner))

    @Test
    fun restoreAttachesOnceAndTheObserverLeavesAtCreate() {
        controller.restoreState(null)
        assertTrue(controller.owner.attached)
        // Restoring adds one observer to the owner's lifecycle; at ON_CREATE it removes itself,
        // leaving none.
        assertEquals(1, owner.lifecycleRegistry.observerCount)
        owner.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        assertEquals(0, owner.lifecycleRegistry.observerCount)
        // A second restore fails, even with a null bundle.
        val e = assertThrows(IllegalStateException::class.java) { controller.restoreState(null) }
        assertEquals("SavedStateRegistry was already restored.", e.message)
    }

    @Test
    fun restoreOnceStartedFails() {
        // Restoring is allowed only before the owner reaches STARTED.
        owner.lifecycleRegistry.currentState = Lifecycle.State.STARTED
        val e = assertThrows(IllegalStateException::class.java) { controller.restoreState(Bundle()) }
        assertEquals("performRestore cannot be called when owner is STARTED", e.message)
    }

    @Test
    fun providerStateRoundTrips() {
        controller.restoreState(null)
        controller.registry.registerSavedStateProvider("form") { Bundle().apply { putString("name", "Ada") } }
        val out = Bundle()
        controller.saveState(out)

        // A second controller over a new owner reads back what the first one saved, as after
        // recreation.
        val next = SavedStateController(SavedStateOwnerHolder(SavedStateOwner()))
        next.restoreState(out)
        assertEquals("Ada", next.registry.consumeRestoredStateForKey("form")!!.getString("name"))
        // Consuming removes the entry, so the second read gives null.
        assertNull(next.registry.consumeRestoredStateForKey("form"))
    }

    @Test
    fun unconsumedEntriesAreSavedAgainAndNothingIsWrittenWhenEmpty() {
        val saved = Bundle().apply {
            // Restored registry state lives under this key; "old" has no provider, yet it must
            // survive a save.
            putBundle("androidx.lifecycle.BundlableSavedStateRegistry.key", Bundle().apply { putBundle("old", Bundle()) })
        }
        controller.restoreState(saved)
        val out = Bundle()
        controller.saveState(out)
        assertTrue(out.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key")!!.containsKey("old"))

        controller.registry.consumeRestoredStateForKey("old")
        val empty = Bundle()
        controller.saveState(empty)
        // With no providers and nothing left from the restore, saveState adds no key at all.
        assertFalse(empty.containsKey("androidx.lifecycle.BundlableSavedStateRegistry.key"))
    }

    @Test
    fun handlesAreKeptPerOwner() {
        val first = ValueStoreOwner()
        // The same owner yields the same object on every call, and another owner gets its own.
        assertSame(TaskRunner(1, first)(), TaskRunner(1, first)())
        assertNotSame(TaskRunner(1, first)(), TaskRunner(1, ValueStoreOwner())())
    }
}
