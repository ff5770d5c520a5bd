package com.taptap.sdk.kit.internal

import android.content.Context

/**
 * Holds the application context that the SDK was started with.
 */
object TapTapKit {

    private lateinit var context: Context

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    fun getContext(): Context = context
}
