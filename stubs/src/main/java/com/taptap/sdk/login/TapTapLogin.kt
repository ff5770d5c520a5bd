// Stand-in for the sign-in service, which is not part of this project: a login makes a new account
// whose token carries the requested scopes and keeps it as the current account until logout.
package com.taptap.sdk.login

import android.app.Activity
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import java.util.UUID

object TapTapLogin {

    @Volatile
    private var currentAccount: TapTapAccount? = null

    fun loginWithScopes(activity: Activity, scopes: Array<String>, callback: TapTapCallback<TapTapAccount>) {
        val accessToken = AccessToken(
            kid = newId(),
            tokenType = "mac",
            macKey = newId(),
            macAlgorithm = "hmac-sha-1",
            scopes = scopes.toList(),
        )
        val account = TapTapAccount(
            openId = newId(),
            unionId = newId(),
            name = null,
            avatar = null,
            email = null,
            accessToken = accessToken,
        )
        currentAccount = account
        callback.onSuccess(account)
    }

    fun logout() {
        currentAccount = null
    }

    fun getCurrentTapAccount(): TapTapAccount? = currentAccount

    private fun newId(): String = UUID.randomUUID().toString().replace("-", "")
}
