/*
 * Turns engine calls into TapTapLogin calls and returns each outcome as a JSON string with a
 * boolean "success" field. loginWithScopes checks the Activity, parses the scopes and hands the
 * login to the main thread. It then returns an async marker at once, and the real result reaches
 * the EngineBridgeCallback later as a success, cancelled or error response. logout and
 * getCurrentAccount run synchronously and return their result directly. Account data is serialized
 * by accountToJson, and every returned string is built by the create*Response helpers, so the
 * engine always sees the same shape.
 */
package com.taptap.sdk.login.internal.ue

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.enginebridge.EngineBridgeCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.login.TapTapAccount
import com.taptap.sdk.login.TapTapLogin
import org.json.JSONException
import org.json.JSONObject

/**
 * TapTap Login UE 引擎桥接层
 *
 * 负责接收来自UE引擎的调用，使用传入的Activity执行登录操作。
 */
object TapLoginUEBridge {

    private const val TAG = "TapLoginUEBridge"

    // ==================== 核心桥接方法 ====================

    /**
     * 使用指定权限执行登录
     * @param activity 执行登录的Activity
     * @param paramsJson 登录参数JSON字符串（包含scopes数组）
     * @param callback UE引擎回调函数
     * @return 操作结果JSON字符串
     */
    @JvmStatic
    fun loginWithScopes(activity: Activity, paramsJson: String, callback: EngineBridgeCallback): String {
        return try {
            // 检查Activity有效性
            if (activity.isDestroyed || activity.isFinishing) {
                // A destroyed or finishing Activity is rejected here, and the callback is never
                // invoked in this case; only the returned string carries the error.
                return createErrorResponse("Activity is destroyed or finishing")
            }

            // 解析参数
            val jsonObject = JSONObject(paramsJson)
            // getJSONArray throws JSONException when "scopes" is missing or is not an array, which
            // the first catch turns into an error response; for example,
            // {"scopes":["public_profile"]} yields a one-element array.
            val scopesArray = jsonObject.getJSONArray("scopes")
            val scopes = Array(scopesArray.length()) { i ->
                scopesArray.getString(i)
            }

            TapLogger.logi(TAG, "loginWithScopes: scopes=${scopes.joinToString()}")

            // 执行登录
            ensureMainThread {
                // Because this goes through ensureMainThread, a call from a background thread only
                // queues the login, and it starts after this method has returned.
                TapTapLogin.loginWithScopes(activity, scopes, object : TapTapCallback<TapTapAccount> {
                    override fun onSuccess(result: TapTapAccount) {
                        // The account JSON is embedded raw under "data", giving for example
                        // {"success":true,"data":{"openid":...}}.
                        callback.onResult(createSuccessResponse(accountToJson(result)))
                    }

                    override fun onCancel() {
                        // A cancel is reported as success false with cancelled true, so the engine
                        // can tell it apart from a failure.
                        callback.onResult(createCancelledResponse("Login cancelled"))
                    }

                    override fun onFail(exception: TapTapException) {
                        // An exception without a message falls back to the text "Login failed".
                        callback.onResult(createErrorResponse(exception.message ?: "Login failed"))
                    }
                })
            }

            // This return value only confirms that the request was accepted; the login outcome
            // arrives later through callback.
            createAsyncResponse()

        } catch (e: JSONException) {
            // Parse errors from paramsJson land here before any login has been started.
            TapLogger.loge(TAG, "loginWithScopes JSON error: ${e.message}", e)
            createErrorResponse("JSON parse error: ${e.message}")
        } catch (e: Exception) {
            TapLogger.loge(TAG, "loginWithScopes error: ${e.message}", e)
            createErrorResponse("Error: ${e.message}")
        }
    }

    /**
     * 登出
     */
    @JvmStatic
    fun logout(): String {
        return try {
            // logout takes no callback and returns {"success":true} as soon as
            // TapTapLogin.logout() returns without throwing.
            TapTapLogin.logout()
            TapLogger.logi(TAG, "Logout success")
            createSuccessResponse()
        } catch (e: JSONException) {
            TapLogger.loge(TAG, "logout JSON error: ${e.message}", e)
            createErrorResponse("JSON parse error: ${e.message}")
        } catch (e: Exception) {
            TapLogger.loge(TAG, "logout error: ${e.message}", e)
            createErrorResponse("Error: ${e.message}")
        }
    }

    /**
     * 获取当前账号信息
     *
     * @return 当前账号信息的JSON字符串
     */
    @JvmStatic
    fun getCurrentAccount(): String {
        return try {
            // A missing account is reported as an error response, not as success with empty data,
            // so callers must check "success" before reading "data".
            val account = TapTapLogin.getCurrentTapAccount()

            if (account != null) {
                TapLogger.logi(TAG, "getCurrentAccount: found account openId=${account.openId}")
                createSuccessResponse(accountToJson(account))
            } else {
                TapLogger.logi(TAG, "getCurrentAccount: no account found")
                createErrorResponse("No account found")
            }
        } catch (e: JSONException) {
            TapLogger.loge(TAG, "getCurrentAccount JSON error: ${e.message}", e)
            createErrorResponse("JSON parse error: ${e.message}")
        } catch (e: Exception) {
            TapLogger.loge(TAG, "getCurrentAccount error: ${e.message}", e)
            createErrorResponse("Error: ${e.message}")
        }
    }

    /**
     * Null name, avatar and email are written as empty strings, and the token fields go into a
     * nested "accessTokenDetail" object.
     */
    private fun accountToJson(account: TapTapAccount): String {
        val jsonObject = JSONObject()
        jsonObject.put("accessToken", "")
        jsonObject.put("openid", account.openId)
        jsonObject.put("unionid", account.unionId)
        jsonObject.put("name", account.name ?: "")
        jsonObject.put("avatar", account.avatar ?: "")
        jsonObject.put("email", account.email ?: "")

        // 添加AccessToken详细信息
        val accessTokenObj = JSONObject()
        accessTokenObj.put("kid", account.accessToken.kid)
        accessTokenObj.put("tokenType", account.accessToken.tokenType)
        accessTokenObj.put("macKey", account.accessToken.macKey)
        accessTokenObj.put("macAlgorithm", account.accessToken.macAlgorithm)
        // Scopes are flattened into one comma-separated string, so ["a","b"] becomes "a,b".
        accessTokenObj.put("scopes", account.accessToken.scopes.joinToString(","))
        jsonObject.put("accessTokenDetail", accessTokenObj)

        return jsonObject.toString()
    }

    // ==================== 内部方法 ====================

    /**
     * 确保在主线程执行
     */
    private fun ensureMainThread(action: () -> Unit) {
        // A thread without a Looper gets null from myLooper, so it takes the posting branch.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action()
        } else {
            // The posted action runs on a later main-loop turn, and the caller continues
            // immediately.
            Handler(Looper.getMainLooper()).post(action)
        }
    }

    /**
     * 安全执行方法，统一异常处理
     */
    private fun safeExecute(methodName: String, block: () -> String): String {
        return try {
            block()
        } catch (e: JSONException) {
            TapLogger.loge(TAG, "$methodName JSON error: ${e.message}", e)
            createErrorResponse("JSON parse error: ${e.message}")
        } catch (e: Exception) {
            TapLogger.loge(TAG, "$methodName error: ${e.message}", e)
            createErrorResponse("Error: ${e.message}")
        }
    }

    /**
     * 创建成功响应
     */
    private fun createSuccessResponse(data: String? = null): String {
        // data is inserted as raw JSON text without quoting, so it must already be valid JSON;
        // accountToJson supplies exactly that.
        return if (data != null) {
            """{"success":true,"data":$data}"""
        } else {
            """{"success":true}"""
        }
    }

    /**
     * 创建错误响应
     */
    private fun createErrorResponse(message: String): String {
        // quote adds the surrounding quotes and escapes special characters, so a message such as
        // He said "hi" becomes "He said \"hi\"" and the result stays valid JSON.
        val escapedMessage = JSONObject.quote(message)
        return """{"success":false,"message":$escapedMessage}"""
    }

    /**
     * 创建取消响应
     */
    private fun createCancelledResponse(message: String): String {
        val escapedMessage = JSONObject.quote(message)
        return """{"success":false,"cancelled":true,"message":$escapedMessage}"""
    }

    /**
     * 创建异步响应
     */
    private fun createAsyncResponse(): String {
        // The "async" flag tells the engine to wait for the callback rather than treat this as the
        // final result.
        return """{"success":true,"async":true}"""
    }

}
