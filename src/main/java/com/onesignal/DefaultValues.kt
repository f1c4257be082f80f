package com.onesignal

object DefaultValues {
    /**
     * The value of kinds that have no default of their own.
     */
    val fallback = Any()
}
