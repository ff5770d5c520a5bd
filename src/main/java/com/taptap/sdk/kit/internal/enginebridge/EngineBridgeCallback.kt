package com.taptap.sdk.kit.internal.enginebridge

/**
 * Implemented by the engine side; each result arrives as JSON text.
 */
fun interface EngineBridgeCallback {
    fun onResult(result: String)
}
