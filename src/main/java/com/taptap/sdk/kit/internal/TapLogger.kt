/*
 * Logs at info, warning and error level through android.util.Log; loge writes an empty string when
 * the message is null.
 */
package com.taptap.sdk.kit.internal

import android.util.Log

/**
 * The SDK's log calls, written through android.util.Log.
 */
object TapLogger {

    fun logi(tag: String, message: String) {
        Log.i(tag, message)
    }

    fun logw(tag: String, message: String) {
        Log.w(tag, message)
    }

    fun loge(tag: String, message: String? = null, throwable: Throwable? = null) {
        Log.e(tag, message.orEmpty(), throwable)
    }
}
