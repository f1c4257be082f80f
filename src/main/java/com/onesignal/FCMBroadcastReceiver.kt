package com.onesignal

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receives com.google.android.c2dm.intent.RECEIVE; a message is handled when its extras hold a
 * notification payload ("custom").
 */
class FCMBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val result = intent.extras?.let { BroadcastResult(it.containsKey("custom"), false) }
        MultiTypeHelper(3, this).handleResult(result)
    }
}
