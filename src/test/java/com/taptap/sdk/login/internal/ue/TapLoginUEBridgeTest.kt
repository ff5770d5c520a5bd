/*
 * Checks TapLoginUEBridge's login, current-account and logout answers, and the requests it
 * refuses. loginWithScopes returns the async marker and hands the account to its callback on the
 * main looper. After logs out, so each test starts signed out.
 */
package com.taptap.sdk.login.internal.ue

import android.app.Activity
import android.os.Looper
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TapLoginUEBridgeTest {

    private val results = mutableListOf<String>()

    private fun activity() = Robolectric.buildActivity(Activity::class.java).setup()

    @After
    fun logOut() {
        TapLoginUEBridge.logout()
    }

    @Test
    fun loginThenCurrentAccountThenLogout() {
        // On the main thread the callback has already run once by the time loginWithScopes
        // returns.
        val response = TapLoginUEBridge.loginWithScopes(activity().get(), """{"scopes":["public_profile","user_friends"]}""") {
            results += it
        }

        assertEquals("""{"success":true,"async":true}""", response)
        assertEquals(1, results.size)
        val login = JSONObject(results[0])
        assertTrue(login.getBoolean("success"))
        val account = login.getJSONObject("data")
        // The account has an empty accessToken, and the scopes come back joined with commas.
        assertEquals("", account.getString("accessToken"))
        assertEquals("public_profile,user_friends", account.getJSONObject("accessTokenDetail").getString("scopes"))

        val current = JSONObject(TapLoginUEBridge.getCurrentAccount())
        assertEquals(account.getString("openid"), current.getJSONObject("data").getString("openid"))

        assertEquals("""{"success":true}""", TapLoginUEBridge.logout())
        // Once signed out, getCurrentAccount answers success false with "No account found".
        assertEquals("""{"success":false,"message":"No account found"}""", TapLoginUEBridge.getCurrentAccount())
    }

    @Test
    fun finishingOrDestroyedActivityIsRefusedBeforeParsing() {
        val finishing = activity().get().apply { finish() }
        // A finishing activity and a destroyed one must both be refused before "not json" is
        // parsed, and without any callback.
        val destroyed = activity().pause().stop().destroy().get()

        for (activity in listOf(finishing, destroyed)) {
            val response = JSONObject(TapLoginUEBridge.loginWithScopes(activity, "not json") { results += it })
            assertEquals("Activity is destroyed or finishing", response.getString("message"))
        }
        assertEquals(emptyList<String>(), results)
    }

    @Test
    fun paramsWithoutScopesGiveAParseError() {
        // {} is valid JSON but has no scopes, so the answer is a JSON parse error and no callback
        // fires.
        val response = JSONObject(TapLoginUEBridge.loginWithScopes(activity().get(), "{}") { results += it })

        assertEquals(false, response.getBoolean("success"))
        assertTrue(response.getString("message").startsWith("JSON parse error"))
        assertEquals(emptyList<String>(), results)
    }

    @Test
    fun backgroundCallReachesCallbackOnceMainLooperRuns() {
        val activity = activity().get()
        var response = ""
        // Called from a background thread, the method still returns the async answer, but the
        // callback runs only once the main looper is idled.
        val caller = Thread {
            response = TapLoginUEBridge.loginWithScopes(activity, """{"scopes":["public_profile"]}""") { results += it }
        }
        caller.start()
        caller.join(5_000)

        assertEquals("""{"success":true,"async":true}""", response)
        assertEquals(emptyList<String>(), results)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, results.size)
        assertTrue(JSONObject(results[0]).getBoolean("success"))
    }
}
