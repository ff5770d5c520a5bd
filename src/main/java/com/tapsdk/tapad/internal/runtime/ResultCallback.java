/*
 * Receives a command's outcome; onError defaults to doing nothing.
 */
package com.tapsdk.tapad.internal.runtime;

import org.json.JSONObject;

/** 业务命令异步投递的结果回调。 */
public interface ResultCallback {
    default void onError(int code) {
    }

    void onSuccess(JSONObject body);
}
