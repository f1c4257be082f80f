/*
 * Serves several unrelated roles, chosen by the integer kind and the untyped value held with it.
 * Each method casts value to what it expects: a Context for the intent helpers, a receiver or an
 * Intent in handleResult, a map of time configs in the two config lookups, so a method called on
 * an instance of the wrong kind throws ClassCastException. The secondary constructors set kind and
 * value together so they match. The companion's flags are static and shared by every instance.
 */
package com.onesignal

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.PowerManager
import android.util.Log
import attribution.ActivityRecord
import attribution.ActivityType
import org.json.JSONObject
import wakeful.WakeLockRegistry

class MultiTypeHelper(val kind: Int, var value: Any?) : BroadcastResultCallback {

  /**
   * Fills value from defaultValue: kind 5 gets an empty JSONObject, kind 9 a two-entry config map,
   * and any other kind the shared fallback.
   */
  constructor(kind: Int) : this(kind, defaultValue(kind))
  /**
   * Value starts as null whatever ofFlag is, so it must be assigned before any method casts it.
   */
  constructor(kind: Int, ofFlag:Boolean) : this(kind = kind, value = null)
  /**
   * Kind 6 marks a Context-holding instance, which is what getActivityPendingIntent and
   * createOpenIntent need.
   */
  constructor(context: Context) : this(6, context)


  companion object {
        @JvmField
        var instance: MultiTypeHelper? = null
        @JvmField
        var sessionActive = false
        @JvmField
        var initialized = false
        @JvmField
        var paused = false

        private fun defaultValue(kind: Int): Any {
            return when (kind) {
                5 -> JSONObject()
                9 -> {
                    // Keys are class names, the same keys the two config lookups below read back
                    // with a non-null assertion.
                    val map = HashMap<String, TimeConfig>()
                    val general: TimeConfig = GeneralTimeConfig().apply {
                        minTime = 60
                        prefsKey = "GT_UNSENT_ACTIVE_TIME"
                    }
                    map[GeneralTimeConfig::class.java.name] = general

                    val attributed: TimeConfig = AttributedTimeConfig().apply {
                        minTime = 1
                        prefsKey = "OS_UNSENT_ATTRIBUTED_ACTIVE_TIME"
                    }
                    map[AttributedTimeConfig::class.java.name] = attributed

                    map
                }
                else -> DefaultValues.fallback
            }
        }
    }

  /**
   * The request code i tells pending intents apart. FLAG_UPDATE_CURRENT replaces the extras of a
   * matching existing one, and FLAG_IMMUTABLE stops the sender from changing the intent.
   */
  fun getActivityPendingIntent(oneSignalIntent: Intent, i: Int): PendingIntent {
        return PendingIntent.getActivity(
            value as Context,
            i,
            oneSignalIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

    }

  fun createOpenIntent(i: Int): Intent {
        // From API 23 one receiver class is used. Older releases get a separate class plus
        // new-task and new-document flags.
        return (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent(value as Context, NotificationOpenedReceiver::class.java)
        } else {
            Intent(
                value as Context,
                NotificationOpenedReceiverAndroid22AndOlder::class.java
            ).addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NEW_DOCUMENT
            )
        }
                ).putExtra("androidNotificationId", i).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)


    }

  override fun handleResult(result: BroadcastResult?) {
        when(this.kind) {
            3 -> {
                val receiver = this.value as FCMBroadcastReceiver

                // A null result marks the ordered broadcast OK without aborting, so lower-priority
                // receivers still get it. For a non-ordered broadcast every branch does nothing.
                if(result == null) {
                    if(receiver.isOrderedBroadcast) {
                        receiver.resultCode = Activity.RESULT_OK
                        return
                    }
                } else {
                    if(!result.handled && !result.deferred) {
                        if(receiver.isOrderedBroadcast) {
                            receiver.resultCode = Activity.RESULT_OK
                            return
                        }
                    } else {
                        // A handled or deferred result aborts the ordered broadcast so later
                        // receivers never see it.
                        if(receiver.isOrderedBroadcast) {
                            receiver.abortBroadcast()
                            receiver.resultCode = Activity.RESULT_OK
                            return
                        }
                    }
                }
            }
            else -> {
                // Releases the wake lock held for the wakeful broadcast
                val intent = this.value as Intent
                val wakeLocks = WakeLockRegistry.activeWakeLocks
                val intExtra = intent.getIntExtra("androidx.contentpager.content.wakelockid", 0)
                // An id of 0, the getIntExtra default, means no wake lock was recorded, so nothing
                // is released.
                if (intExtra != 0) {
                    // Locking the registry keeps the get, release and remove together. Removing
                    // the entry makes a second call with the same id log a warning instead of
                    // releasing twice.
                    synchronized(wakeLocks) {
                        val wl = wakeLocks.get(intExtra) as PowerManager.WakeLock?
                        if (wl != null) {
                            wl.release()
                            wakeLocks.remove(intExtra)
                        } else {
                            Log.w(
                                "WakefulBroadcastReceiv.",
                                "No active wake lock id #$intExtra"
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the attributed config if any of its own records is direct or INDIRECT. Otherwise it
     * returns the general one, including when there are no records.
     */
    val attributedTimeConfig: TimeConfig
        get() {
            val map = this.value as HashMap<String, TimeConfig>
            var c = map[AttributedTimeConfig::class.java.name]!!

            for (record in c.activityRecords) {
                val at = record.type
                if (at.isDirect() || at == ActivityType.INDIRECT) {
                    return c
                }
            }

            // Return general value
            return map[GeneralTimeConfig::class.java.name]!!
        }

    /**
     * Same choice as attributedTimeConfig, but it tests the records passed in instead of the
     * attributed config's own.
     */
    fun getGeneralTimeConfig(activityRecords: ArrayList<ActivityRecord>): TimeConfig {
        for (record in activityRecords) {
            val at = record.type
            if (at.isDirect() || at == ActivityType.INDIRECT) {
                return (this.value as HashMap<String, TimeConfig>)[AttributedTimeConfig::class.java.name]!!
            }
        }

        // Return general value
        return (this.value as HashMap<String, TimeConfig>)[GeneralTimeConfig::class.java.name]!!
    }

  /**
   * Only kind 5 gets the JSON-wrapping text. Every other kind uses the default object string.
   */
  override fun toString(): String = when(kind) {
        5 -> {
            "ImmutableJSONObject{" + "jsonObject=" + value + '}'
        }
        else -> {
            super.toString()
        }
    }
}
