// Stand-in for the Moloco SDK's MolocoLogger: writes to the Android log while enabled.
package com.moloco.sdk.internal

import android.util.Log

object MolocoLogger {
    @Volatile
    private var enabled = false

    @JvmStatic
    fun setLogEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun info(tag: String, message: String) {
        if (enabled) Log.i(tag, message)
    }

    fun warn(tag: String, message: String) {
        if (enabled) Log.w(tag, message)
    }

    fun error(tag: String, message: String) {
        if (enabled) Log.e(tag, message)
    }
}
