/*
 * Accepts Unreal Engine requests encoded as JSON, picks a cloud-save operation by method name,
 * checks its inputs and forwards it to TapTapCloudSave. route decodes a RouteRequest and looks up
 * the RouteMethod entry whose flags decide whether activity, params and callback must be present,
 * then calls one private handler. Each handler reparses the params string with JSONObject,
 * validates required fields and returns a small JSON status string at once. For operations marked
 * async, the outcome comes later through a request callback object that wraps the engine's
 * EngineBridgeCallback. The only shared state is registeredCallback, the adapter most recently
 * registered through this router.
 */
package com.taptap.sdk.cloudsave.internal.ue

import android.app.Activity
import com.taptap.sdk.cloudsave.ArchiveMetadata
import com.taptap.sdk.cloudsave.TapTapCloudSave
import com.taptap.sdk.cloudsave.internal.TapCloudSaveCallback
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.enginebridge.EngineBridgeCallback
import com.taptap.sdk.kit.internal.extensions.jsonString
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import org.json.JSONObject

/**
 * Being an object, this router holds one registeredCallback for the whole process, so every engine
 * caller shares it.
 */
object TapCloudSaveUERouter {
    private const val TAG = "TapCloudSaveUERouter"

    // Track registered callback for proper lifecycle management
    private var registeredCallback: TapCloudSaveCallback? = null

    /**
     * Unified routing method for Unreal Engine
     */
    @JvmStatic
    fun route(
        activity: Activity?,
        requestJson: String,
        callback: EngineBridgeCallback?
    ): String {
        // Every exit returns a JSON string: error responses for bad input or thrown exceptions,
        // and success or async-pending responses otherwise.
        try {
            TapLogger.logi(TAG, "========================================")
            TapLogger.logi(TAG, "TapCloudSaveUERouter.route START")
            TapLogger.logi(TAG, "RequestJson: $requestJson")
            TapLogger.logi(TAG, "Callback: ${callback?.javaClass?.simpleName ?: "null"}")

            // Parse request
            val routeRequest = (if (requestJson.isEmpty()) null else try {
                // An empty requestJson skips decoding, and a decode failure is logged and turned
                // into null, so both end in the same "Failed to parse route request" response.
                TapJson.json.decodeFromString<RouteRequest>(requestJson)
            } catch (e: Exception) {
                TapLogger.loge("TapJson", throwable = e)
                null
            }) ?: return createErrorResponse("Failed to parse route request")

            val methodName = routeRequest.method
            // params is typed as String, so nested parameters arrive as a JSON-encoded string, for
            // example "{\"archiveUUID\":\"abc\"}", which handlers parse again with JSONObject.
            val paramsJson = routeRequest.params

            // Only the first 200 characters of params are logged, so large metadata does not flood
            // the log.
            TapLogger.logi(TAG, "Method: $methodName, Params: ${paramsJson?.take(200)}")

            // Find method enum
            val method = RouteMethod.fromString(methodName)
                ?: return createErrorResponse("Unknown method: $methodName")

            // Validate
            if (method.requiresActivity && activity == null) {
                return createErrorResponse("Activity is required for ${method.methodName}")
            }
            // isNullOrEmpty treats both a missing params field and "" as absent, so methods
            // flagged requiresParams stop here before any handler runs.
            if (method.requiresParams && paramsJson.isNullOrEmpty()) {
                return createErrorResponse("Params is required for ${method.methodName}")
            }
            // Every entry except UNREGISTER_CLOUD_SAVE_CALLBACK is async, so all other methods
            // need a callback.
            if (method.isAsync && callback == null) {
                return createErrorResponse("Callback is required for async method: ${method.methodName}")
            }

            // The when is exhaustive over RouteMethod, so adding an enum entry fails compilation
            // until a branch is added here.
            val result = when (method) {
                // The non-null assertions rely on the checks above: each method passing paramsJson
                // or callback has requiresParams or isAsync set, which already rejected a missing
                // value.
                RouteMethod.REGISTER_CLOUD_SAVE_CALLBACK -> registerCloudSaveCallback(callback!!)
                RouteMethod.UNREGISTER_CLOUD_SAVE_CALLBACK -> unregisterCloudSaveCallback()
                RouteMethod.CREATE_ARCHIVE -> createArchive(paramsJson!!, callback!!)
                RouteMethod.UPDATE_ARCHIVE -> updateArchive(paramsJson!!, callback!!)
                RouteMethod.DELETE_ARCHIVE -> deleteArchive(paramsJson!!, callback!!)
                RouteMethod.GET_ARCHIVE_LIST -> getArchiveList(callback!!)
                RouteMethod.GET_ARCHIVE_DATA -> getArchiveData(paramsJson!!, callback!!)
                RouteMethod.GET_ARCHIVE_COVER -> getArchiveCover(paramsJson!!, callback!!)
            }

            TapLogger.logi(TAG, "Route success: ${method.methodName}, result: $result")
            TapLogger.logi(TAG, "========================================")
            return result

        } catch (e: Exception) {
            // Handlers catch their own exceptions in safeExecute, so this branch mainly covers
            // failures outside a handler, such as logging.
            TapLogger.loge(TAG, "Route error: ${e.message}", e)
            TapLogger.logi(TAG, "========================================")
            return createErrorResponse("Route error: ${e.message}")
        }
    }

    // ==================== CloudSave Methods ====================

    private fun registerCloudSaveCallback(callback: EngineBridgeCallback): String = safeExecute("registerCloudSaveCallback") {
        TapLogger.logi(TAG, "registerCloudSaveCallback: registering")
        // Only the newest adapter is remembered here, so the previous one is unregistered first.
        registeredCallback?.let {
            TapLogger.logw(TAG, "registerCloudSaveCallback called while one is already registered; previous will be replaced")
            TapTapCloudSave.unregisterCloudSaveCallback(it)
        }
        // The adapter forwards cloud-save events to the engine callback. It is kept in
        // registeredCallback so that unregister can later pass the same instance back to
        // TapTapCloudSave.
        val adapter = RegisterCloudSaveCallbackAdapter(callback)
        registeredCallback = adapter
        TapTapCloudSave.registerCloudSaveCallback(adapter)
        TapLogger.logi(TAG, "registerCloudSaveCallback: registered")
        // Registration answers async because later events reach the engine only through the
        // adapter, not through this return value.
        createAsyncResponse()
    }

    private fun unregisterCloudSaveCallback(): String = safeExecute("unregisterCloudSaveCallback") {
        // Reading into a local before removal keeps the value that is unregistered and the field
        // that is cleared the same. Calling this with nothing registered still reports success.
        val toRemove = registeredCallback
        if (toRemove != null) {
            TapTapCloudSave.unregisterCloudSaveCallback(toRemove)
            registeredCallback = null
            TapLogger.logi(TAG, "unregisterCloudSaveCallback: callback unregistered")
        } else {
            TapLogger.logi(TAG, "unregisterCloudSaveCallback: no callback registered, skipping")
        }
        createSuccessResponse()
    }

    private fun createArchive(paramsJson: String, callback: EngineBridgeCallback): String = safeExecute("createArchive") {
        val paramsObj = JSONObject(paramsJson)
        val archiveMetadata = paramsObj.optString("archiveMetadata", "")
        val archiveFilePath = paramsObj.optString("archiveFilePath", "")
        // An empty cover path becomes null, so the cover is optional while metadata and file path
        // are required.
        val archiveCoverPath = paramsObj.optString("archiveCoverPath", "").takeIf { it.isNotEmpty() }
        
        // optString returns the "" default when a key is missing, so a missing key and a blank
        // value both fail here with the same message.
        if (archiveMetadata.isBlank()) {
            return@safeExecute createErrorResponse("archiveMetadata is required")
        }
        if (archiveFilePath.isBlank()) {
            return@safeExecute createErrorResponse("archiveFilePath is required")
        }
        
        val metadata = (if (archiveMetadata.isEmpty()) null else try {
            // archiveMetadata is itself a JSON string decoded into ArchiveMetadata. A malformed
            // value gives "Failed to parse archiveMetadata" instead of an exception.
            TapJson.json.decodeFromString<ArchiveMetadata>(archiveMetadata)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }) ?: return@safeExecute createErrorResponse("Failed to parse archiveMetadata")
        
        val requestCallback = CreateArchiveRequestCallback(callback)
        TapTapCloudSave.createArchive(metadata, archiveFilePath, archiveCoverPath, requestCallback)
        // The async response only confirms the request was handed over. Success or failure reaches
        // the engine through CreateArchiveRequestCallback.
        createAsyncResponse()
    }

    private fun updateArchive(paramsJson: String, callback: EngineBridgeCallback): String = safeExecute("updateArchive") {
        val paramsObj = JSONObject(paramsJson)
        val archiveUUID = paramsObj.optString("archiveUUID", "")
        val archiveMetadata = paramsObj.optString("archiveMetadata", "")
        val archiveFilePath = paramsObj.optString("archiveFilePath", "")
        val archiveCoverPath = paramsObj.optString("archiveCoverPath", "").takeIf { it.isNotEmpty() }
        
        // Checks run in order UUID, metadata, file path, so only the first missing field is
        // reported.
        if (archiveUUID.isBlank()) {
            return@safeExecute createErrorResponse("archiveUUID is required")
        }
        if (archiveMetadata.isBlank()) {
            return@safeExecute createErrorResponse("archiveMetadata is required")
        }
        if (archiveFilePath.isBlank()) {
            return@safeExecute createErrorResponse("archiveFilePath is required")
        }
        
        // Decoding happens after the field checks, so a missing field is reported before any parse
        // error.
        val metadata = (if (archiveMetadata.isEmpty()) null else try {
            TapJson.json.decodeFromString<ArchiveMetadata>(archiveMetadata)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }) ?: return@safeExecute createErrorResponse("Failed to parse archiveMetadata")
        
        val requestCallback = UpdateArchiveRequestCallback(callback)
        TapTapCloudSave.updateArchive(archiveUUID, metadata, archiveFilePath, archiveCoverPath, requestCallback)
        createAsyncResponse()
    }

    /**
     * JSONObject throws on malformed params; safeExecute turns that into an "Error: ..." response.
     */
    private fun deleteArchive(paramsJson: String, callback: EngineBridgeCallback): String = safeExecute("deleteArchive") {
        val paramsObj = JSONObject(paramsJson)
        val archiveUUID = paramsObj.optString("archiveUUID", "")
        
        if (archiveUUID.isBlank()) {
            return@safeExecute createErrorResponse("archiveUUID is required")
        }
        
        val requestCallback = DeleteArchiveRequestCallback(callback)
        TapTapCloudSave.deleteArchive(archiveUUID, requestCallback)
        createAsyncResponse()
    }

    /**
     * Needs no params, so any params string sent with this method is ignored.
     */
    private fun getArchiveList(callback: EngineBridgeCallback): String = safeExecute("getArchiveList") {
        val requestCallback = GetArchiveListRequestCallback(callback)
        TapTapCloudSave.getArchiveList(requestCallback)
        createAsyncResponse()
    }

    private fun getArchiveData(paramsJson: String, callback: EngineBridgeCallback): String = safeExecute("getArchiveData") {
        val paramsObj = JSONObject(paramsJson)
        val archiveUUID = paramsObj.optString("archiveUUID", "")
        val archiveFileID = paramsObj.optString("archiveFileID", "")
        
        if (archiveUUID.isBlank()) {
            return@safeExecute createErrorResponse("archiveUUID is required")
        }
        if (archiveFileID.isBlank()) {
            return@safeExecute createErrorResponse("archiveFileID is required")
        }
        
        // Both archiveUUID and archiveFileID must be non-blank before the request is sent; the
        // data itself returns through the callback.
        val requestCallback = GetArchiveDataRequestCallback(callback)
        TapTapCloudSave.getArchiveData(archiveUUID, archiveFileID, requestCallback)
        createAsyncResponse()
    }

    /**
     * Validation matches getArchiveData; only the TapTapCloudSave call and the callback type
     * differ.
     */
    private fun getArchiveCover(paramsJson: String, callback: EngineBridgeCallback): String = safeExecute("getArchiveCover") {
        val paramsObj = JSONObject(paramsJson)
        val archiveUUID = paramsObj.optString("archiveUUID", "")
        val archiveFileID = paramsObj.optString("archiveFileID", "")
        
        if (archiveUUID.isBlank()) {
            return@safeExecute createErrorResponse("archiveUUID is required")
        }
        if (archiveFileID.isBlank()) {
            return@safeExecute createErrorResponse("archiveFileID is required")
        }
        
        val requestCallback = GetArchiveCoverRequestCallback(callback)
        TapTapCloudSave.getArchiveCover(archiveUUID, archiveFileID, requestCallback)
        createAsyncResponse()
    }

    // ==================== Helper Methods ====================

    @Serializable
    data class RouteRequest(
        val method: String,
        val params: String? = null
    )

    /**
     * Flags are positional in the order activity, params, async. No current entry sets
     * requiresActivity, so activity may be null for every method.
     */
    enum class RouteMethod(
        val methodName: String,
        val requiresActivity: Boolean = false,
        val requiresParams: Boolean = false,
        val isAsync: Boolean = false
    ) {
        REGISTER_CLOUD_SAVE_CALLBACK("registerCloudSaveCallback", false, false, true),
        UNREGISTER_CLOUD_SAVE_CALLBACK("unregisterCloudSaveCallback", false, false, false),
        CREATE_ARCHIVE("createArchive", false, true, true),
        UPDATE_ARCHIVE("updateArchive", false, true, true),
        DELETE_ARCHIVE("deleteArchive", false, true, true),
        GET_ARCHIVE_LIST("getArchiveList", false, false, true),
        GET_ARCHIVE_DATA("getArchiveData", false, true, true),
        GET_ARCHIVE_COVER("getArchiveCover", false, true, true);

        companion object {
            /**
             * Matching is exact and case-sensitive against methodName, so "CreateArchive" yields
             * null and an "Unknown method" response.
             */
            fun fromString(methodName: String): RouteMethod? {
                return entries.firstOrNull { it.methodName == methodName }
            }
        }
    }

    /**
     * block is crossinline, so handlers cannot return from the caller. Their return@safeExecute
     * exits only the lambda, and that value becomes the handler's response.
     */
    private inline fun safeExecute(methodName: String, crossinline block: () -> String): String {
        return try {
            block()
        } catch (e: Exception) {
            TapLogger.loge(TAG, "${methodName} error: ${e.message}", e)
            // The exception message is embedded as is, so a null message gives "Error: null".
            createErrorResponse("Error: ${e.message}")
        }
    }

    /**
     * Builds an object with errorCode and errorMessage keys, a different shape from the
     * success/message responses below.
     */
    internal fun buildErrorJson(errorCode: Int, errorMsg: String): String =
        mapOf("errorCode" to errorCode, "errorMessage" to errorMsg).jsonString()

    /**
     * JSONObject.quote adds the surrounding quotes and escapes characters such as quotes and
     * backslashes, so the message cannot break the JSON.
     */
    private fun createErrorResponse(message: String): String = "{\"success\":false,\"message\":${JSONObject.quote(message)}}"

    /**
     * async:true tells the engine to wait for its callback for the real result.
     */
    private fun createAsyncResponse(): String = "{\"success\":true,\"async\":true}"

    /**
     * Used only by unregister, the one synchronous method, whose whole result is this
     * acknowledgement.
     */
    private fun createSuccessResponse(): String = "{\"success\":true}"
}
