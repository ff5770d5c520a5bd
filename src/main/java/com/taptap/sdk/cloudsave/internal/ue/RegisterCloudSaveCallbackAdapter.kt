package com.taptap.sdk.cloudsave.internal.ue

import com.taptap.sdk.cloudsave.internal.TapCloudSaveCallback
import com.taptap.sdk.kit.internal.enginebridge.EngineBridgeCallback
import com.taptap.sdk.kit.internal.extensions.jsonString

/**
 * Hands each cloud save status code to the engine as {"resultCode":code}.
 */
internal class RegisterCloudSaveCallbackAdapter(
    private val callback: EngineBridgeCallback,
) : TapCloudSaveCallback {
    override fun onResult(resultCode: Int) {
        callback.onResult(mapOf("resultCode" to resultCode).jsonString())
    }
}
