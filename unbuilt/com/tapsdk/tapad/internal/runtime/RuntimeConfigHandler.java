/*
 * Applies a configuration object from the core module to platform services in a fixed order:
 * privacy collection, the adn_did value, runtime delivery, telemetry uploader settings, then
 * telemetry event specs. dispatchPlatformEffects is the hook entry: it accepts only the
 * onCoreMediationPlatformEffects hook with a schema_version 1, shared_rust,
 * mediation_platform_effects payload, and hands that whole payload to applyRuntimeConfig. After
 * the top-level keys, the same steps repeat for a nested platform_actions object, and so on until
 * no deeper one exists.
 */
package com.tapsdk.tapad.internal.runtime;

import android.content.Context;

import com.tapsdk.tapad.internal.SdkContext;
import com.tapsdk.tapad.internal.observability.Observability;
import com.tapsdk.tapad.internal.telemetry.TelemetryUploader;
import com.tapsdk.tapad.internal.utils.DeviceIdStore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 集中处理 core 下发的平台 effect：隐私采集、adn_did、运行时下发、遥测配置和遥测事件。
 */
public abstract class RuntimeConfigHandler {
    /**
     * Method reference that lets hook calls reach dispatchPlatformEffects.
     */
    public static final HookHandler configDispatcher = RuntimeConfigHandler::dispatchPlatformEffects;

    public static void applyRuntimeConfig(Context context, JSONObject config) {
        if (config == null) {
            return;
        }
        // Runs whenever the key is present, even when its value is not an object, in which case
        // null is passed on.
        if (config.has("privacy_collection")) {
            PrivacyCollection.apply(config.optJSONObject("privacy_collection"), true);
        }
        String adnDid = config.optString("adn_did", "");
        if (!adnDid.isEmpty()) {
            DeviceIdStore.getInstance(context).setAdnDid(adnDid);
        }
        JSONObject runtimeConfig = config.optJSONObject("runtime_delivery");
        if (runtimeConfig != null) {
            // Delivery errors are swallowed so the telemetry steps below still run.
            try {
                RuntimeDelivery.getInstance().apply(context, runtimeConfig, config.optBoolean("runtime_delivery_fresh", false));
            } catch (RuntimeException | LinkageError ignored) {
            }
        }
        JSONObject telemetry = config.optJSONObject("telemetry_config");
        if (telemetry != null) {
            String endpoint = telemetry.optString("analytics_server", "");
            JSONArray whitelist = telemetry.optJSONArray("optional_event_whitelist");
            ArrayList<String> whitelistList = new ArrayList<>();
            if (whitelist != null) {
                for (int index = 0; index < whitelist.length(); index++) {
                    // Names are trimmed and blank entries dropped, so [" a ", ""] becomes ["a"];
                    // the blacklist below follows the same rule.
                    String eventName = whitelist.optString(index, "").trim();
                    if (!eventName.isEmpty()) {
                        whitelistList.add(eventName);
                    }
                }
            }
            JSONArray blacklist = telemetry.optJSONArray("optional_event_blacklist");
            ArrayList<String> blacklistList = new ArrayList<>();
            if (blacklist != null) {
                for (int index = 0; index < blacklist.length(); index++) {
                    String eventName = blacklist.optString(index, "").trim();
                    if (!eventName.isEmpty()) {
                        blacklistList.add(eventName);
                    }
                }
            }
            boolean sdkStatusEventEnabled = telemetry.optBoolean("sdk_status_event_enabled", false);
            // A missing count defaults to 20 and anything below 1 is raised to 1.
            int eventBatchCount = Math.max(1, telemetry.optInt("event_batch_count", 20));
            TelemetryUploader uploader = Observability.telemetryUploader;
            if (uploader != null) {
                try {
                    // The config update and the follow-up scheduling run under the uploader's own
                    // lock; they proceed only when updateConfig returns true, and the current
                    // interval and limit are passed back unchanged.
                    synchronized (uploader) {
                        if (uploader.updateConfig(endpoint, uploader.currentInterval, eventBatchCount, whitelistList, blacklistList, uploader.currentLimit, sdkStatusEventEnabled)) {
                            uploader.configured = true;
                            uploader.applyFilters();
                            uploader.stopped = false;
                            uploader.schedule();
                            uploader.flush(true, false);
                        }
                    }
                    // Runs whenever the block above completes without throwing, whether or not
                    // updateConfig reported a change.
                    Observability.onTelemetryConfigChanged();
                } catch (Throwable ignored) {
                }
            }
        }
        try {
            JSONArray specs = config.optJSONArray("telemetry_events");
            // Entries that are not objects reach registerEventSpec as null.
            if (specs != null && specs.length() != 0) {
                for (int i = 0; i < specs.length(); i++) {
                    Observability.registerEventSpec(specs.optJSONObject(i));
                }
            }
        } catch (RuntimeException | LinkageError ignored) {
        }
        // Recursion ends when platform_actions is absent, since a null config returns at the top.
        applyRuntimeConfig(context, config.optJSONObject("platform_actions"));
    }

    public static void dispatchPlatformEffects(String hook, String json) {
        if (!"onCoreMediationPlatformEffects".equals(hook)) {
            return;
        }
        JSONObject payload;
        try {
            // A null json becomes an empty string, which fails to parse and is caught, so nothing
            // is applied.
            payload = new JSONObject(json != null ? json : "");
            if (payload.optInt("schema_version", 0) != 1
                    || !"shared_rust".equals(payload.optString("owner"))) {
                return;
            }
            if (!"mediation_platform_effects".equals(payload.optString("kind"))) {
                return;
            }
        } catch (Throwable ignored) {
            return;
        }
        applyRuntimeConfig(SdkContext.appContext, payload);
    }
}
