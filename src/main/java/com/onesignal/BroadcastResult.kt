package com.onesignal

/**
 * What became of a received message: handled or deferred stops lower-priority receivers.
 */
class BroadcastResult(val handled: Boolean, val deferred: Boolean)

fun interface BroadcastResultCallback {
    fun handleResult(result: BroadcastResult?)
}
