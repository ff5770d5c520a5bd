/*
 * Declares a single suspend GET to the rep link endpoint; its query map defaults to empty, so
 * callers may pass no parameters.
 */
package com.taptap.sdk.rep.internal.api

import com.taptap.sdk.base.network.annotation.Module
import com.taptap.sdk.rep.internal.model.RepResponse
import com.taptap.sdk.retrofit2.http.GET
import com.taptap.sdk.retrofit2.http.QueryMap

/**
 * rep module api
 */
@Module(name = "TapRep", version = "4.11.1")
interface RepApiService {

    @GET(
        "/rep/v1/get-uri"
    )
    suspend fun getRepLink(@QueryMap queryMap: Map<String, String> = emptyMap()): RepResponse
}
