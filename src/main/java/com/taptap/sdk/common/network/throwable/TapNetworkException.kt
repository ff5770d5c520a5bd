package com.taptap.sdk.common.network.throwable

/**
 * A failed network call: the HTTP code, the server's API error when it sent one, and its message.
 */
class TapNetworkException(val err: Err) : Exception(err.msg) {

    data class Err(val code: Int, val apiErr: ApiErr?, val msg: String)
}
