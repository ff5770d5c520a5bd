/*
 * Pins down which upload failures isRetryableAchievementUpload treats as retryable, and the
 * snake_case JSON of the achievement request bodies.
 */
package com.taptap.sdk.achievement.internal

import com.taptap.sdk.common.network.throwable.ApiErr
import com.taptap.sdk.common.network.throwable.TapNetworkException
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.serialization.encodeToString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class AchievementTest {

    private fun retryable(code: Int, apiErr: ApiErr?) =
        TapNetworkException(TapNetworkException.Err(code, apiErr, "")).isRetryableAchievementUpload()

    @Test
    fun serverFailureIsRetryable() {
        assertTrue(retryable(503, null))
    }

    @Test
    fun retryRulesAndParseErrorPrecedence() {
        // Retryable: 429, a 400 with ERROR_SERVER_ERROR or INVALID_TIME, and JSON_PARSE_ERROR on a
        // 200. The same parse error on a 404 is not retryable, so the API error alone does not
        // decide; a plain 404 and a 600 are not retryable either.
        assertTrue(retryable(429, null))
        assertTrue(retryable(400, ApiErr.ERROR_SERVER_ERROR))
        assertTrue(retryable(400, ApiErr.INVALID_TIME))
        assertTrue(retryable(200, ApiErr.JSON_PARSE_ERROR))
        assertFalse(retryable(404, ApiErr.JSON_PARSE_ERROR))
        assertFalse(retryable(404, null))
        assertFalse(retryable(600, null))
    }

    @Test
    fun requestsEncodeAsSnakeCaseJsonBodies() {
        // AchievementRequest writes only achievement_id, while the increment request adds steps.
        assertEquals("""{"achievement_id":"first_win"}""", TapJson.json.encodeToString(AchievementRequest("first_win")))
        assertEquals(
            """{"achievement_id":"wins","steps":3}""",
            TapJson.json.encodeToString(AchievementIncrementRequest("wins", 3)),
        )
    }
}
