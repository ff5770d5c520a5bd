// Stand-in for the cloud save service's callback types, which are not part of this project.
package com.taptap.sdk.cloudsave.internal

/**
 * Told the service's state when it registers.
 */
interface TapCloudSaveCallback {
    fun onResult(resultCode: Int)

    companion object {
        const val SIGNED_IN = 0
        const val NOT_SIGNED_IN = 1
    }
}

/**
 * Answers one request, once.
 */
interface TapCloudSaveRequestCallback<T> {
    fun onSuccess(result: T)

    fun onFailure(errorCode: Int, errorMessage: String)
}
