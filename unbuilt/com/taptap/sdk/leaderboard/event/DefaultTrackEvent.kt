/*
 * Builds leaderboard analytics events and reports them as business logs. Callers chain Builder
 * setters, each replacing the held TrackParams with a modified copy, then build() hands the final
 * params to the private constructor. submit() runs submitInternal on a coroutine. submitInternal
 * copies only non-empty fields into a string map, encodes the map-valued fields as JSON, logs the
 * result, and passes it with the action to the open-log instance when one was obtained.
 */
package com.taptap.sdk.leaderboard.event

import com.taptap.sdk.common.services.OpenLogService
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.kit.internal.openlog.ITapOpenlog
import com.taptap.sdk.leaderboard.event.TrackEvent.TrackParams
import com.taptap.sdk.servicemanager.utils.ServiceManagerComponent
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString

internal class DefaultTrackEvent private constructor(
    trackParams: TrackParams
) : TrackEvent {
    override val trackParams: TrackParams = trackParams
    override val coroutineScope: CoroutineScope = CoroutineScope(
        Executors.newSingleThreadExecutor { runnable -> Thread(runnable, "TapLeaderboard") }
            .asCoroutineDispatcher()
    )

    /**
     * Resolved through the service manager's delegate when first read; openLog's initializer reads
     * it during construction.
     */
    private val openLogService: OpenLogService by ServiceManagerComponent.inject()

    /**
     * Nullable, so reporting is skipped when the service returns no open-log instance.
     */
    private val openLog: ITapOpenlog? = openLogService.obtainOpenlog(
        "TapLeaderboard",
        "4.11.1"
    )

    private constructor(builder: Builder) : this(
        trackParams = builder.params
    )

    override fun submit() {
        // Runs off the caller's thread, so submit returns at once.
        coroutineScope.launch(Dispatchers.IO) {
            this@DefaultTrackEvent.submitInternal()
        }
    }

    private fun submitInternal() {
        val params = HashMap<String, String>()
        // Empty fields are left out rather than sent as empty values; a builder given only
        // page("rank") yields params {page=rank}.
        if (trackParams.page.isNotEmpty()) {
            params["page"] = trackParams.page
        }
        if (trackParams.objectType.isNotEmpty()) {
            params["object_type"] = trackParams.objectType
        }
        if (trackParams.ctx.isNotEmpty()) {
            // Map-valued fields are sent as JSON strings; if encoding fails, a fixed placeholder
            // replaces the value and the event is still reported.
            params["ctx"] = trackParams.ctx.toJsonStringSafe() ?: "json convert error"
        }
        if (trackParams.extras.isNotEmpty()) {
            params["extra"] = trackParams.extras.toJsonStringSafe() ?: "json convert error"
        }
        if (trackParams.args.isNotEmpty()) {
            params["args"] = trackParams.args.toJsonStringSafe() ?: "json convert error"
        }
        TapLogger.logi(
            "TapLeaderboard",
            "reportBizLog: action=${trackParams.action}, params=${params}"
        )
        openLog?.reportBusinessLog(
            action = trackParams.action,
            params = params
        )
    }

    // Serializes the map to JSON, returning null when encoding fails
    private fun Map<String, String?>.toJsonStringSafe(): String? = try {
        TapJson.json.encodeToString(this)
    } catch (e: Exception) {
        TapLogger.loge("TapJson", throwable = e)
        null
    }

    class Builder(action: String) {
        var params: TrackParams = TrackParams(action = action)
            private set

        fun page(page: String): Builder {
            params = params.reduce { copy(page = page) }
            return this
        }

        fun putCtx(key: String, value: String): Builder {
            // Putting an existing key replaces its earlier value, since map plus keeps the last
            // pair.
            params = params.reduce { copy(ctx = ctx + (key to value)) }
            return this
        }

        fun objectType(objectType: String): Builder {
            params = params.reduce { copy(objectType = objectType) }
            return this
        }

        fun putExtras(key: String, value: String): Builder {
            params = params.reduce { copy(extras = extras + (key to value)) }
            return this
        }

        /**
         * Unlike ctx and extras, args accepts null values, which are encoded as JSON null.
         */
        fun putArgs(key: String, value: String?): Builder {
            params = params.reduce { copy(args = args + (key to value)) }
            return this
        }

        fun build(): DefaultTrackEvent {
            return DefaultTrackEvent(this)
        }
    }
}
