/*
 * Holds a minimum time, a preferences key and activity records; the two subclasses add nothing of
 * their own.
 */
package com.onesignal

import attribution.ActivityRecord

open class TimeConfig {
    var minTime = 0L
    var prefsKey = ""
    val activityRecords = ArrayList<ActivityRecord>()
}

class GeneralTimeConfig : TimeConfig()

class AttributedTimeConfig : TimeConfig()
