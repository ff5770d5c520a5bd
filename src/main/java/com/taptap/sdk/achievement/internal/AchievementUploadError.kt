/*
 * Decides whether a failed achievement upload is worth retrying, judged from its HTTP status and
 * its API error kind.
 */
package com.taptap.sdk.achievement.internal

import com.taptap.sdk.common.network.throwable.ApiErr
import com.taptap.sdk.common.network.throwable.TapNetworkException

internal fun TapNetworkException.isRetryableAchievementUpload(): Boolean {
    // Because && binds before ||, JSON_PARSE_ERROR counts only with a 2xx status: code 200
    // retries, code 400 does not.
    return err.code == 429 ||
        err.code in 500..599 ||
        err.apiErr == ApiErr.ERROR_SERVER_ERROR ||
        err.apiErr == ApiErr.JSON_PARSE_ERROR && err.code in 200..299 ||
        err.apiErr == ApiErr.INVALID_TIME
}
