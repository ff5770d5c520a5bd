/*
 * Carries a module call's status code and its parsed JSON body.
 */
package com.tapsdk.tapad.internal.runtime;

import org.json.JSONObject;

/** 模块命令的结果；code <= 0 或 body 为空时表示未成功。 */
public final class PayloadResult {
    public final int code;
    public final JSONObject body;

    public PayloadResult(int code) {
        this.code = code;
        this.body = null;
    }

    /**
     * Needs both a positive code and a body, so PayloadResult(1) without a body still counts as a
     * failure.
     */
    public final boolean isSuccess() {
        return code > 0 && body != null;
    }

    public PayloadResult(int code, JSONObject body) {
        this.code = code;
        this.body = body;
    }
}
