package com.onesignal

import android.app.Activity

/**
 * The targets of a notification's open intent: the first from API 23 on, the second before.
 */
class NotificationOpenedReceiver : Activity()

class NotificationOpenedReceiverAndroid22AndOlder : Activity()
