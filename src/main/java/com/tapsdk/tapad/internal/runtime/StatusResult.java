/*
 * Pairs a status code with an optional JSON body; the one-argument constructor leaves the body
 * null.
 */
package com.tapsdk.tapad.internal.runtime;

import org.json.JSONObject;

/** 状态码与可选的 JSON 结果。 */
public final class StatusResult {
    public final int code;
    public final JSONObject body;

    public StatusResult(int code) {
        this.code = code;
        this.body = null;
    }

    public StatusResult(int code, JSONObject body) {
        this.code = code;
        this.body = body;
    }
}
