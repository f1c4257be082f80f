/*
 * Robolectric tests for MultiTypeHelper, built as a different helper by each constructor form. The
 * forms cover the notification open intent and its activity PendingIntent, ending a received FCM
 * broadcast, releasing a registered wake lock, choosing between general and attributed time
 * configs, and printing a wrapped JSON object. The tests share only the application context.
 * deliver registers a priority -1 listener so that it runs after default-priority receivers and
 * sees what they leave.
 */
package com.onesignal

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.os.PowerManager
import attribution.ActivityRecord
import attribution.ActivityType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import wakeful.WakeLockRegistry

@RunWith(RobolectricTestRunner::class)
class MultiTypeHelperTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun openIntentTargetsTheOpenedReceiverAndItsPendingIntentIsReplaced() {
        val helper = MultiTypeHelper(context)
        val intent = helper.createOpenIntent(7)
        assertEquals(NotificationOpenedReceiver::class.java.name, intent.component!!.className)
        assertEquals(7, intent.getIntExtra("androidNotificationId", 0))
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.flags)

        val first = helper.getActivityPendingIntent(intent, 1)
        // The same request code 1 yields the same PendingIntent object, and its saved intent is
        // overwritten by the later one, so it carries id 8 rather than 7.
        val second = helper.getActivityPendingIntent(helper.createOpenIntent(8), 1)
        assertTrue(first.isImmutable)
        assertSame(first, second)
        assertEquals(8, shadowOf(first).savedIntent.getIntExtra("androidNotificationId", 0))
        assertTrue(shadowOf(first).isActivity)
    }

    /** Sends an ordered RECEIVE broadcast; gives the result code a later receiver sees, or null when aborted. */
    private fun deliver(extra: String): Int? {
        // Stays null when the listener is never reached, that is, when an earlier receiver aborted
        // the ordered broadcast.
        var seen: Int? = null
        context.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context, i: Intent) { seen = resultCode }
        }, IntentFilter("com.google.android.c2dm.intent.RECEIVE").apply { priority = -1 }, Context.RECEIVER_EXPORTED)
        val intent = Intent("com.google.android.c2dm.intent.RECEIVE").putExtra(extra, "{}")
        // The broadcast starts with result code RESULT_FIRST_USER (1), so a -1 (RESULT_OK) seen
        // later was set by an earlier receiver.
        context.sendOrderedBroadcast(intent, null, null, null, Activity.RESULT_FIRST_USER, null, null)
        // Ordered broadcasts run on the main looper, and idling delivers them all before seen is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        return seen
    }

    @Test
    fun notificationPayloadStopsTheBroadcastAndOtherMessagesGoOn() {
        // A "custom" extra is aborted, so nothing is seen, while a "from" extra passes on with
        // code -1.
        assertNull(deliver("custom"))
        assertEquals(-1, deliver("from"))
    }

    @Test
    fun deferredResultsAbortAndMissingOnesOnlySetTheCode() {
        fun receiver() = FCMBroadcastReceiver().apply {
            // Gives the receiver a PendingResult with the ordered flag true, so abort and
            // result-code calls have something to act on.
            pendingResult = BroadcastReceiver.PendingResult(0, null, null, BroadcastReceiver.PendingResult.TYPE_UNREGISTERED, true, false, null, 0, 0)
        }
        val deferred = receiver()
        // A deferred result both aborts the broadcast and sets -1, while a null result only sets
        // -1.
        MultiTypeHelper(3, deferred).handleResult(BroadcastResult(handled = false, deferred = true))
        assertTrue(shadowOf(deferred).isBroadcastAborted)
        assertEquals(-1, deferred.resultCode)
        val missing = receiver()
        MultiTypeHelper(3, missing).handleResult(null)
        assertFalse(shadowOf(missing).isBroadcastAborted)
        assertEquals(-1, missing.resultCode)
    }

    @Test
    fun wakeLockIsReleasedOnce() {
        val lock = context.getSystemService(PowerManager::class.java)!!.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "test")
        lock.acquire()
        WakeLockRegistry.activeWakeLocks.put(5, lock)
        // Id 5 under this extra is how the helper finds the lock in the registry to release and
        // remove it.
        val helper = MultiTypeHelper(0, Intent().putExtra("androidx.contentpager.content.wakelockid", 5))
        helper.handleResult(null)
        assertFalse(lock.isHeld)
        assertEquals(0, WakeLockRegistry.activeWakeLocks.size())
        // Repeating the call after removal, or using an intent without the id, must not throw.
        helper.handleResult(null)
        MultiTypeHelper(0, Intent()).handleResult(null)
    }

    @Test
    fun attributedConfigWinsOnlyWithDirectOrIndirectRecords() {
        val helper = MultiTypeHelper(9)
        val general = helper.attributedTimeConfig
        assertEquals(60L to "GT_UNSENT_ACTIVE_TIME", general.minTime to general.prefsKey)
        val records = arrayListOf(ActivityRecord(ActivityType.UNATTRIBUTED))
        // Only unattributed records keep the general config, returned as the same instance.
        assertSame(general, helper.getGeneralTimeConfig(records))
        records.add(ActivityRecord(ActivityType.INDIRECT))
        val attributed = helper.getGeneralTimeConfig(records)
        assertEquals(1L to "OS_UNSENT_ATTRIBUTED_ACTIVE_TIME", attributed.minTime to attributed.prefsKey)
        // attributedTimeConfig returns the very object getGeneralTimeConfig built, so its record
        // list is shared.
        attributed.activityRecords.add(ActivityRecord(ActivityType.DIRECT))
        assertSame(attributed, helper.attributedTimeConfig)
        assertSame(general, helper.getGeneralTimeConfig(arrayListOf()))
    }

    @Test
    fun jsonHelperShowsItsObject() {
        val helper = MultiTypeHelper(5)
        (helper.value as org.json.JSONObject).put("a", 1)
        assertEquals("ImmutableJSONObject{jsonObject={\"a\":1}}", helper.toString())
    }
}
