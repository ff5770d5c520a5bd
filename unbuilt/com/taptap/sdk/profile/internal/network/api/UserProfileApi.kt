/*
 * Declares three suspend HTTP calls with Retrofit-style annotations for the profile module. A GET
 * sends caller-built query parameters to fetch a user profile. Two POSTs send follow and unfollow
 * request bodies to friendship endpoints, and both return FriendshipResponse. The Module
 * annotation tags the interface with a module name and version.
 */
package com.taptap.sdk.profile.internal.network.api

import com.taptap.sdk.base.network.annotation.Module
import com.taptap.sdk.profile.androidx.internal.network.request.FollowRequest
import com.taptap.sdk.profile.androidx.internal.network.request.UnfollowRequest
import com.taptap.sdk.profile.androidx.internal.network.response.FriendshipResponse
import com.taptap.sdk.profile.internal.network.response.UserProfileResponse
import com.taptap.sdk.retrofit2.http.Body
import com.taptap.sdk.retrofit2.http.GET
import com.taptap.sdk.retrofit2.http.POST
import com.taptap.sdk.retrofit2.http.QueryMap

@Module(name = "TapProfile", version = "4.11.1")
interface UserProfileApi {


    /**
     * 获取用户资料信息
     * @param queryMap 查询参数
     * @return 用户资料响应
     */
    @GET("/account/v1/profile")
    suspend fun getUserProfile(
        @QueryMap queryMap: Map<String, String>
    ): UserProfileResponse

    /**
     * 关注用户
     * @param request 关注请求参数
     * @return 关注操作结果响应
     */
    @POST("/friendship/v1/create")
    suspend fun follow(
        @Body request: FollowRequest
    ): FriendshipResponse

    /**
     * 取消关注用户
     * @param request 取消关注请求参数
     * @return 取消关注操作结果响应
     */
    @POST("/friendship/v1/delete")
    suspend fun unfollow(
        @Body request: UnfollowRequest
    ): FriendshipResponse
}
