/*
 * API error kinds a TapNetworkException may carry from the server.
 */
package com.taptap.sdk.common.network.throwable

enum class ApiErr {
    ERROR_SERVER_ERROR,
    JSON_PARSE_ERROR,
    INVALID_TIME,
}
