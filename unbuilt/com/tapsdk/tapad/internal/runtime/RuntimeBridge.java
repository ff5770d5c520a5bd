/*
 * Builds JSON commands for the runtime's core module and turns its replies into plain values. Each
 * public command resolves the module with loadCoreModule and passes a payload plus a fixed route
 * number to invokeModule, which refuses the main thread, sends the payload as UTF-8 and accepts
 * only a non-empty reply of schema_version 1. Failures are caught and mapped to a neutral value
 * per method: a -9617 result, an empty string or array, null, false or 0. The one asynchronous
 * path runs invokeWithCallback, then handleRewardCommand on the runtime thread, then notifyResult
 * on the main looper.
 */
package com.tapsdk.tapad.internal.runtime;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.tapsdk.tapad.group.adapter.AdapterAppComplianceInfo;
import com.tapsdk.tapad.group.adapter.AdapterNativeCreativeSession;
import com.tapsdk.tapad.group.adapter.AdapterNativeImage;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向 Dirichlet Runtime 的 core 模块发送 JSON 命令的入口。
 * <p>
 * 命令不能在主线程执行；失败时返回 -9617，运行时不可用或处于主线程时返回 -9612。
 */
public abstract class RuntimeBridge {
    public static PayloadResult syncAdapterInfo(
            long originId,
            JSONObject adapterCapabilities,
            JSONObject sdkInfo
    ) {
        try {
            PayloadResult result = invokeModule(
                    loadCoreModule(),
                    new JSONObject()
                            .put("origin_id", originId)
                            .put("adapter_capabilities", adapterCapabilities)
                            .put("sdk_info", sdkInfo),
                    122
            );
            // The reply must echo the same origin_id and report updated as true; a successful
            // reply that fails these checks still becomes -9617.
            if (result.isSuccess()
                    && result.body.optLong("origin_id", 0L) == originId
                    && result.body.optBoolean("updated", false)) {
                return result;
            }
            return new PayloadResult(-9617);
        } catch (Throwable ignored) {
            return new PayloadResult(-9617);
        }
    }

    public static PayloadResult requestBaseData(String extraInfo) {
        try {
            // Shares route 115 with requestMediaSettings; this variant adds base_data, with a null
            // extraInfo sent as an empty string.
            return invokeModule(
                    loadCoreModule(),
                    new JSONObject()
                            .put("base_data", extraInfo == null ? "" : extraInfo)
                            .put("media_global_settings", MediaGlobalSettings.snapshot()),
                    115
            );
        } catch (Throwable ignored) {
            return new PayloadResult(-9617);
        }
    }

    public static void releaseRequest(String requestId) {
        // Blank ids are dropped without touching the runtime; the reply and any error are ignored.
        if (requestId == null || requestId.isEmpty()) {
            return;
        }
        try {
            invokeModule(
                    loadCoreModule(),
                    new JSONObject().put("request_id", requestId),
                    107
            );
        } catch (Throwable ignored) {
        }
    }

    public static PayloadResult requestMediaSettings() {
        try {
            // Sends only the current settings snapshot on route 115.
            return invokeModule(
                    loadCoreModule(),
                    new JSONObject().put("media_global_settings", MediaGlobalSettings.snapshot()),
                    115
            );
        } catch (Throwable ignored) {
            return new PayloadResult(-9617);
        }
    }

    public static void handleRewardCommand(JSONObject rewardCmdInfo, ResultCallback callback) {
        // invokeModule maps its own failures to a result, including -9612 when this runs on the
        // main thread.
        PayloadResult result = invokeModule(
                loadCoreModule(),
                rewardCmdInfo,
                120
        );
        if (!result.isSuccess()) {
            // Negative codes pass through; a zero or positive code without a usable body becomes
            // -9617, so PayloadResult(1) with no body reports -9617.
            notifyResult(result.code < 0 ? result.code : -9617, callback, null);
            return;
        }
        // The reply must name owner shared_rust and kind reward_callback_command and carry a
        // command key, else the command is rejected.
        if (!"shared_rust".equals(result.body.optString("owner", ""))
                || !"reward_callback_command".equals(result.body.optString("kind", ""))
                || !result.body.has("command")) {
            notifyResult(-9617, callback, null);
            return;
        }
        Object command = result.body.opt("command");
        // An explicit JSON null command means there is nothing to run and is reported as success
        // with a null body.
        if (command == JSONObject.NULL) {
            notifyResult(0, callback, null);
            return;
        }
        // A command is accepted only as an object with a string name and an object payload;
        // anything else reports -9617.
        JSONObject value = command instanceof JSONObject
                && ((JSONObject) command).opt("name") instanceof String
                && ((JSONObject) command).opt("payload") instanceof JSONObject
                ? (JSONObject) command : null;
        if (value == null) {
            notifyResult(-9617, callback, null);
            return;
        }
        notifyResult(0, callback, value);
    }

    public static void invokeWithCallback(JSONObject task, ResultCallback callback) {
        // Without a callback there is nowhere to report, so the task is dropped before any work.
        if (callback == null) {
            return;
        }
        if (task == null) {
            notifyResult(-9617, callback, null);
            return;
        }
        final JSONObject requestCopy;
        try {
            // Round-trips through a string to get a separate object, so changes the caller makes
            // to task after this call do not reach the deferred evaluation.
            requestCopy = new JSONObject(task.toString());
        } catch (Throwable ignored) {
            notifyResult(-9617, callback, null);
            return;
        }
        DirichletRuntime runtime = DirichletRuntime.getInstance();
        // 已在运行时线程上则直接求值，否则投递到运行时线程；投递失败时回调 -9612。
        Runnable evaluate = () -> handleRewardCommand(requestCopy, callback);
        if (runtime.isRuntimeThread()) {
            evaluate.run();
        } else if (!runtime.post(evaluate)) {
            notifyResult(-9612, callback, null);
        }
    }

    public static void reportEventAccepted(String receipt, boolean accepted) {
        // A blank receipt skips the call; the reply is not inspected and failures are swallowed.
        if (receipt == null || receipt.isEmpty()) {
            return;
        }
        try {
            invokeModule(
                    loadCoreModule(),
                    new JSONObject()
                            .put("event_id", receipt)
                            .put("accepted", accepted),
                    104
            );
        } catch (Throwable ignored) {
        }
    }

    public static String requestTrackId(
            int adnId,
            int slotOffset,
            long timestampMs,
            String requestId
    ) {
        // Guards return an empty string, the same value used for any failure, so callers cannot
        // tell a rejected input from a failed call.
        if (requestId.isEmpty()) {
            return "";
        }
        // adnId must be positive and slotOffset non-negative; adnId 0 or slotOffset -1 returns an
        // empty string without calling the runtime.
        if (adnId <= 0 || slotOffset < 0) {
            return "";
        }
        try {
            PayloadResult result = invokeModule(
                    loadCoreModule(),
                    new JSONObject()
                            .put("request_id", requestId)
                            .put("route_key", adnId)
                            .put("request_offset", slotOffset)
                            .put("event_time_ms", timestampMs),
                    106
            );
            return result.isSuccess()
                    ? result.body.optString("track_id", "") : "";
        } catch (Throwable ignored) {
            return "";
        }
    }

    public static byte[] fetchPricingIngress(String requestId, int adnId, JSONArray trackIds) {
        // Any empty input or a non-positive adnId yields an empty array without a call.
        if (requestId.isEmpty() || adnId <= 0 || trackIds.length() == 0) {
            return new byte[0];
        }
        try {
            PayloadResult result = invokeModule(
                    loadCoreModule(),
                    new JSONObject()
                            .put("request_id", requestId)
                            .put("route_key", adnId)
                            .put("track_ids", trackIds),
                    112
            );
            if (!result.isSuccess()) {
                return new byte[0];
            }
            String encoded = result.body.optString("pricing_ingress", "");
            if (encoded.isEmpty()) {
                return new byte[0];
            }
            // Decode errors from a malformed string are caught below and also yield an empty
            // array.
            return Base64.decode(
                    encoded.replace('-', '/'),
                    Base64.NO_PADDING | Base64.NO_WRAP
            );
        } catch (Throwable ignored) {
            return new byte[0];
        }
    }

    public static Boolean queryPriceDisclosure(
            String requestId,
            int adnId,
            long attemptId,
            int slotOffset,
            long rawCpm,
            long timestampMs,
            String trackId,
            String adnTrackId,
            String rawAdnExtraInfo
    ) {
        // attemptId must lie in 1..0xFFFFFFFF, the unsigned 32-bit range; 4294967296 is rejected
        // and returns null.
        if (requestId.isEmpty() || adnId <= 0 || attemptId <= 0L || attemptId > 0xFFFF_FFFFL) {
            return null;
        }
        try {
            // fill_time carries the caller's timestamp while event_time_ms is read from the clock
            // at call time.
            PayloadResult result = invokeModule(
                    loadCoreModule(),
                    buildBidPayload(
                            requestId,
                            adnId,
                            attemptId,
                            slotOffset,
                            rawCpm,
                            timestampMs,
                            System.currentTimeMillis(),
                            trackId,
                            adnTrackId,
                            rawAdnExtraInfo
                    ),
                    110
            );
            // Returns a three-state value: null for rejected input or a failed call, otherwise the
            // reply's price_disclosure, defaulting to false when absent.
            return result.isSuccess()
                    ? result.body.optBoolean("price_disclosure", false)
                    : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    public static void reportFillTime(
            String requestId,
            int adnId,
            long attemptId,
            long timestampMs
    ) {
        // Same attemptId range check as queryPriceDisclosure.
        if (requestId.isEmpty() || adnId <= 0 || attemptId <= 0L || attemptId > 0xFFFF_FFFFL) {
            return;
        }
        try {
            // Reuses route 110 with offset 0, empty track ids and a null price and event time, so
            // provider_price and event_time_ms are left out of the payload.
            invokeModule(
                    loadCoreModule(),
                    buildBidPayload(
                            requestId,
                            adnId,
                            attemptId,
                            0,
                            null,
                            timestampMs,
                            null,
                            "",
                            "",
                            ""
                    ),
                    110
            );
        } catch (Throwable ignored) {
        }
    }

    /**
     * Builds the route-110 payload shared by queryPriceDisclosure and reportFillTime; null track
     * ids become empty strings, and the two boxed Long arguments are written only when non-null.
     */
    public static JSONObject buildBidPayload(
            String requestId,
            int adnId,
            long attemptId,
            int slotOffset,
            Long rawCpm,
            long timestampMs,
            Long eventTimeMs,
            String trackId,
            String adnTrackId,
            String rawAdnExtraInfo
    ) throws JSONException {
        JSONObject payload = new JSONObject()
                .put("request_id", requestId)
                .put("route_key", adnId)
                .put("attempt_id", attemptId)
                .put("offset", slotOffset)
                .put("fill_time", timestampMs)
                .put("track_id", trackId == null ? "" : trackId)
                .put("adn_track_id", adnTrackId == null ? "" : adnTrackId)
                .put("adn_extra_info", rawAdnExtraInfo);
        if (rawCpm != null) {
            payload.put("provider_price", rawCpm);
        }
        if (eventTimeMs != null) {
            payload.put("event_time_ms", eventTimeMs);
        }
        return payload;
    }

    public static boolean reportWinResult(
            String trackId,
            boolean win,
            long rank,
            long auctionPrice,
            long secondHighestPrice
    ) {
        // A blank trackId returns false without calling the runtime; otherwise the result is the
        // reply's isSuccess, so a reply without a body counts as false.
        if (trackId == null || trackId.isEmpty()) {
            return false;
        }
        try {
            return invokeModule(
                    loadCoreModule(),
                    new JSONObject()
                            .put("track_id", trackId)
                            .put("is_win", win)
                            .put("selection_rank", rank)
                            .put("adjusted_price", auctionPrice)
                            .put("clearing_price", secondHighestPrice),
                    111
            ).isSuccess();
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static long requestDelayMs(String trackId) {
        // 失败时返回 0，即不延迟。
        if (trackId == null || trackId.isEmpty()) {
            return 0L;
        }
        try {
            PayloadResult result = invokeModule(
                    loadCoreModule(),
                    new JSONObject().put("track_id", trackId),
                    113
            );
            // Negative delays are clamped, so a delay_ms of -50 becomes 0.
            return result.isSuccess()
                    ? Math.max(0L, result.body.optLong("delay_ms", 0L)) : 0L;
        } catch (Throwable ignored) {
            return 0L;
        }
    }

    public static JSONArray requestNotices(
            String requestId,
            JSONArray attemptsArray,
            boolean providerReturnedAd
    ) {
        try {
            PayloadResult result = invokeModule(
                    loadCoreModule(),
                    new JSONObject()
                            .put("request_id", requestId)
                            .put("attempts", attemptsArray)
                            .put("provider_returned_ad", providerReturnedAd),
                    123
            );
            // null covers both a failed call and a reply whose notices is missing or not an array,
            // since optJSONArray returns null then.
            return result.isSuccess() ? result.body.optJSONArray("notices") : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    public static JSONObject requestSettlementNotice(
            String trackId,
            boolean settlement,
            boolean win,
            JSONObject adnMeta
    ) {
        if (trackId == null || trackId.isEmpty()) {
            return null;
        }
        try {
            // Returns the whole reply body rather than one field; phase is settlement or media
            // depending on the flag.
            PayloadResult result = invokeModule(
                    loadCoreModule(),
                    new JSONObject()
                            .put("track_id", trackId)
                            .put("phase", settlement ? "settlement" : "media")
                            .put("win", win)
                            .put("external_notice", adnMeta),
                    114
            );
            return result.isSuccess() ? result.body : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    public static byte[] normalizeCreative(
            String format,
            String creativeId,
            AdapterNativeCreativeSession session,
            long expiresAtMillis
    ) {
        // With no session there is nothing to normalise, so an empty array is returned.
        if (session == null) {
            return new byte[0];
        }
        try {
            JSONArray imageArray = new JSONArray();
            List<AdapterNativeImage> images = session.getImages();
            if (images != null) {
                // Null entries are skipped and a null url becomes an empty string, so each element
                // of the images array has url, width and height.
                for (AdapterNativeImage image : images) {
                    if (image == null) {
                        continue;
                    }
                    String url = image.getUrl();
                    if (url == null) {
                        url = "";
                    }
                    imageArray.put(new JSONObject()
                            .put("url", url)
                            .put("width", image.getWidth())
                            .put("height", image.getHeight()));
                }
            }
            AdapterAppComplianceInfo compliance = session.getComplianceInfo();
            // A missing compliance block falls back to EMPTY so the getters below always have an
            // object to read.
            if (compliance == null) {
                compliance = AdapterAppComplianceInfo.EMPTY;
            }
            JSONObject body = new JSONObject()
                    .put("format", format)
                    .put("creative_id", creativeId == null ? "" : creativeId);
            // Each nullable text field is sent as an empty string so its key is present in the
            // payload.
            String title = session.getTitle();
            body.put("title", title == null ? "" : title);
            String description = session.getDescription();
            body.put("description", description == null ? "" : description);
            String iconUrl = session.getIconUrl();
            // duration_ms is clamped at zero, so a duration of -1 is sent as 0.
            body.put("icon_url", iconUrl == null ? "" : iconUrl)
                    .put("image_mode", session.getImageMode())
                    .put("interaction_type", session.getInteractionType())
                    .put("video_mute_control", session.supportsVideoMuteControl())
                    .put("video_muted_by_default", session.isVideoMutedByDefault())
                    .put("duration_ms", Math.max(0L, session.getDurationMillis()))
                    .put("expires_at_ms", expiresAtMillis)
                    .put("images", imageArray)
                    .put("compliance", new JSONObject()
                            .put("app_name", compliance.getAppName())
                            .put("app_version", compliance.getAppVersion())
                            .put("developer_name", compliance.getDeveloperName())
                            .put("privacy_url", compliance.getPrivacyUrl())
                            .put("function_desc_url", compliance.getFunctionDescriptionUrl())
                            .put("permission_url", compliance.getPermissionUrl())
                            .put("ad_logo_url", compliance.getAdLogoUrl()));
            // The inner try covers the call and decode, the outer one covers building the payload,
            // and both map failure to an empty array.
            try {
                PayloadResult result = invokeModule(
                        loadCoreModule(),
                        body,
                        116
                );
                if (!result.isSuccess()) {
                    return new byte[0];
                }
                String encoded = result.body.optString("normalized_creative", "");
                if (encoded.isEmpty()) {
                    return new byte[0];
                }
                return Base64.decode(
                        encoded.replace('-', '/'),
                        Base64.NO_PADDING | Base64.NO_WRAP
                );
            } catch (Throwable ignored) {
                return new byte[0];
            }
        } catch (Throwable ignored) {
            return new byte[0];
        }
    }

    /**
     * Any lookup failure becomes null, which invokeModule reports as -9612.
     */
    public static WasmModule loadCoreModule() {
        try {
            return DirichletRuntime.getInstance().getModule("core");
        } catch (Throwable ignored) {
            return null;
        }
    }

    public static void notifyResult(
            int code,
            ResultCallback callback,
            JSONObject body
    ) {
        // Only code 0 goes to onSuccess; every other code, positive or negative, goes to onError.
        Looper mainLooper = Looper.getMainLooper();
        // Already on the main thread the callback runs synchronously, before this method returns.
        if (mainLooper != null && Looper.myLooper() == mainLooper) {
            if (code == 0) {
                callback.onSuccess(body);
            } else {
                callback.onError(code);
            }
            return;
        }
        // Without a main looper the result is dropped and the callback never runs.
        if (mainLooper == null) {
            return;
        }
        new Handler(mainLooper).post(() -> {
            if (code == 0) {
                callback.onSuccess(body);
            } else {
                callback.onError(code);
            }
        });
    }

    public static PayloadResult invokeModule(
            WasmModule module,
            JSONObject payload,
            int route
    ) {
        Looper mainLooper = Looper.getMainLooper();
        // Calls from the main thread are refused up front with -9612, the same code as a missing
        // module below.
        if (mainLooper != null && Looper.myLooper() == mainLooper) {
            return new PayloadResult(-9612);
        }
        if (module == null) {
            return new PayloadResult(-9612);
        }
        if (payload == null) {
            return new PayloadResult(-9617);
        }
        try {
            // The payload is sent as UTF-8 JSON bytes under the given route; the reply comes back
            // as a code plus raw bytes.
            ModuleCallResult result = module.call(
                    route,
                    payload.toString().getBytes(StandardCharsets.UTF_8)
            );
            // A non-positive code, an empty reply or one above 2 MiB (2,097,152 bytes) keeps the
            // module's code but no body; code 3 with 3,000,000 bytes gives PayloadResult(3), which
            // isSuccess treats as failure.
            if (result.code <= 0
                    || result.data.length == 0
                    || result.data.length > 2 * 1024 * 1024) {
                return new PayloadResult(result.code);
            }
            JSONObject body = new JSONObject(new String(result.data, StandardCharsets.UTF_8));
            // Replies must declare schema_version 1; a missing or different version becomes -9617
            // even when the code was positive.
            if (body.optInt("schema_version", 0) != 1) {
                return new PayloadResult(-9617);
            }
            return new PayloadResult(result.code, body);
        } catch (Throwable ignored) {
            // Parse errors from malformed reply text and exceptions from the module call both end
            // here.
            return new PayloadResult(-9617);
        }
    }
}
