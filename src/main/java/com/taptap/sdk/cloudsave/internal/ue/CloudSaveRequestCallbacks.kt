/*
 * Turns cloud save request results into JSON text for an EngineBridgeCallback.
 * EngineRequestCallback takes one formatter per result type: single archives are encoded with
 * TapJson, archive lists as a JSON array, and byte results as Base64 inside a data field. Every
 * failure goes out as TapCloudSaveUERouter.buildErrorJson instead. Each subclass only fixes the
 * result type and its formatter.
 */
package com.taptap.sdk.cloudsave.internal.ue

import android.util.Base64
import com.taptap.sdk.cloudsave.ArchiveData
import com.taptap.sdk.cloudsave.internal.TapCloudSaveRequestCallback
import com.taptap.sdk.kit.internal.enginebridge.EngineBridgeCallback
import com.taptap.sdk.kit.internal.extensions.jsonString
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.serialization.encodeToString

/**
 * Hands one request's result to the engine as JSON text, or its error as buildErrorJson.
 */
internal open class EngineRequestCallback<T>(
    private val callback: EngineBridgeCallback,
    private val toJson: (T) -> String,
) : TapCloudSaveRequestCallback<T> {
    /**
     * Each success becomes one onResult call carrying whatever toJson makes of the result.
     */
    override fun onSuccess(result: T) {
        callback.onResult(toJson(result))
    }

    override fun onFailure(errorCode: Int, errorMessage: String) {
        callback.onResult(TapCloudSaveUERouter.buildErrorJson(errorCode, errorMessage))
    }
}

/**
 * TapJson writes defaults, so metadata fields left at their default values still appear in the
 * output.
 */
private fun archiveJson(archive: ArchiveData): String = TapJson.json.encodeToString(archive)

// Bytes go out as {"data":"<Base64>"}.
private fun bytesJson(bytes: ByteArray): String =
    mapOf("data" to Base64.encodeToString(bytes, Base64.NO_WRAP)).jsonString()

internal class CreateArchiveRequestCallback(callback: EngineBridgeCallback) :
    EngineRequestCallback<ArchiveData>(callback, ::archiveJson)

internal class UpdateArchiveRequestCallback(callback: EngineBridgeCallback) :
    EngineRequestCallback<ArchiveData>(callback, ::archiveJson)

internal class DeleteArchiveRequestCallback(callback: EngineBridgeCallback) :
    EngineRequestCallback<ArchiveData>(callback, ::archiveJson)

/**
 * The list is encoded as a JSON array, so an empty list reaches the engine as [].
 */
internal class GetArchiveListRequestCallback(callback: EngineBridgeCallback) :
    EngineRequestCallback<List<ArchiveData>>(callback, { TapJson.json.encodeToString(it) })

/**
 * NO_WRAP keeps the Base64 on one line inside the data string.
 */
internal class GetArchiveDataRequestCallback(callback: EngineBridgeCallback) :
    EngineRequestCallback<ByteArray>(callback, ::bytesJson)

internal class GetArchiveCoverRequestCallback(callback: EngineBridgeCallback) :
    EngineRequestCallback<ByteArray>(callback, ::bytesJson)
