/*
 * Suspending HTTP client for the achievement endpoints, marked as a module that needs
 * authorization. Each call posts one serialized request body and resumes with an
 * AchievementResponse.
 */
package com.taptap.sdk.achievement.internal

import com.taptap.sdk.achievement.bean.AchievementResponse
import com.taptap.sdk.base.network.annotation.Module
import com.taptap.sdk.base.network.annotation.RequiresAuthorization
import com.taptap.sdk.retrofit2.http.Body
import com.taptap.sdk.retrofit2.http.POST

@Module(
    name = "TapAchievement",
    version = "4.11.1",
)
@RequiresAuthorization
internal interface TapAchievementApiService {

    @POST("/achievement/v1/unlock")
    suspend fun unlock(
        @Body request: AchievementRequest,
    ): AchievementResponse

    /**
     * Returns the same response type as unlock, but its body also carries a step count.
     */
    @POST("/achievement/v1/increment")
    suspend fun increment(
        @Body request: AchievementIncrementRequest,
    ): AchievementResponse
}
