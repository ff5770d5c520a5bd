// Stand-in for the sign-in service's account types, which are not part of this project.
package com.taptap.sdk.login

class TapTapAccount(
    val openId: String,
    val unionId: String,
    val name: String?,
    val avatar: String?,
    val email: String?,
    val accessToken: AccessToken,
)

class AccessToken(
    val kid: String,
    val tokenType: String,
    val macKey: String,
    val macAlgorithm: String,
    val scopes: List<String>,
)
