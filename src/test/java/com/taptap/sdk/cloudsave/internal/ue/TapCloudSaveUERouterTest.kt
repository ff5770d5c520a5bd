/*
 * Checks TapCloudSaveUERouter under Robolectric with a signed-in account. Each async method
 * returns the async marker at once, and its result JSON lands in results, which lastResult reads.
 * Before and After sign in, unregister and sign out, so a registration never carries into the next
 * test. Bad requests must be answered in the return value without any callback firing.
 */
package com.taptap.sdk.cloudsave.internal.ue

import android.app.Activity
import android.util.Base64
import com.taptap.sdk.login.internal.ue.TapLoginUEBridge
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TapCloudSaveUERouterTest {

    @get:Rule
    val folder = TemporaryFolder()

    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val results = mutableListOf<String>()
    /**
     * The immediate answer of every async method; the real result arrives only through the
     * callback.
     */
    private val async = """{"success":true,"async":true}"""

    @Before
    fun logIn() {
        // Signs in before each test and ignores the login result; the register test below expects
        // status code 0 in this state.
        TapLoginUEBridge.loginWithScopes(activity, """{"scopes":["public_profile"]}""") {}
    }

    @After
    fun cleanUp() {
        route("unregisterCloudSaveCallback")
        TapLoginUEBridge.logout()
    }

    /**
     * Params go in as JSON text under "params", as the engine sends them. With no pairs the key is
     * omitted, so createArchive without pairs reaches the missing-params check.
     */
    private fun route(method: String, vararg params: Pair<String, String>): String {
        val request = JSONObject().put("method", method)
        if (params.isNotEmpty()) request.put("params", JSONObject(params.toMap()).toString())
        return TapCloudSaveUERouter.route(activity, request.toString()) { results += it }
    }

    /**
     * folder.newFile fails on a name already used in the same test, so each created archive needs
     * its own name.
     */
    private fun file(name: String, text: String) = folder.newFile(name).apply { writeText(text) }.path

    private fun lastResult() = JSONObject(results.last())

    /**
     * Every archive gets summary "s", and a cover file is sent only when cover is given. The
     * returned object is the archive JSON from the callback.
     */
    private fun create(name: String, save: String, cover: String? = null): JSONObject {
        val params = mutableListOf(
            "archiveMetadata" to """{"name":"$name","summary":"s"}""",
            "archiveFilePath" to file("$name.sav", save),
        )
        if (cover != null) params += "archiveCoverPath" to file("$name.png", cover)
        assertEquals(async, route("createArchive", *params.toTypedArray()))
        return lastResult()
    }

    /**
     * The uuid and fileId pair that getArchiveData and getArchiveCover both take.
     */
    private fun ids(archive: JSONObject) =
        arrayOf("archiveUUID" to archive.getString("uuid"), "archiveFileID" to archive.getString("fileId"))

    /**
     * Reads the {"data":"<Base64>"} answer back as text.
     */
    private fun decoded(json: JSONObject) = String(Base64.decode(json.getString("data"), Base64.DEFAULT))

    @Test
    fun registerTellsTheSignedInState() {
        assertEquals(async, route("registerCloudSaveCallback"))
        assertEquals(listOf("""{"resultCode":0}"""), results)
    }

    @Test
    fun unregisterRemovesTheRegisteredCallback() {
        route("registerCloudSaveCallback")
        assertEquals("""{"success":true}""", route("unregisterCloudSaveCallback"))
    }

    @Test
    fun createArchiveAnswersWithTheStoredArchive() {
        val archive = create("slot1", "level=3")

        assertEquals("slot1", archive.getJSONObject("metadata").getString("name"))
        // saveSize is the byte length of the save: "level=3" is 7 bytes, and no cover gives
        // coverSize 0.
        assertEquals(7, archive.getInt("saveSize"))
        assertEquals(0, archive.getInt("coverSize"))
    }

    @Test
    fun updateArchiveReplacesTheFileUnderTheSameUuid() {
        val archive = create("slot1", "level=3")

        assertEquals(async, route(
            "updateArchive",
            "archiveUUID" to archive.getString("uuid"),
            "archiveMetadata" to """{"name":"slot1b"}""",
            "archiveFilePath" to file("new.sav", "level=10"),
        ))
        val updated = lastResult()
        assertEquals(archive.getString("uuid"), updated.getString("uuid"))
        // The update keeps the uuid but must store a new fileId. "level=10" gives saveSize 8, and
        // reading with the new ids returns the new text.
        assertNotEquals(archive.getString("fileId"), updated.getString("fileId"))
        assertEquals(8, updated.getInt("saveSize"))
        route("getArchiveData", *ids(updated))
        assertEquals("level=10", decoded(lastResult()))
    }

    @Test
    fun deleteArchiveRemovesItFromTheList() {
        val archive = create("slot1", "a")

        assertEquals(async, route("deleteArchive", "archiveUUID" to archive.getString("uuid")))
        assertEquals(archive.getString("uuid"), lastResult().getString("uuid"))
        route("getArchiveList")
        // After the delete, the list answer is exactly the text [].
        assertEquals("[]", results.last())
    }

    @Test
    fun getArchiveListAnswersEveryArchive() {
        create("slot1", "a")
        create("slot2", "b")

        assertEquals(async, route("getArchiveList"))
        val list = JSONArray(results.last())
        // Names must come back in creation order, slot1 then slot2.
        assertEquals(listOf("slot1", "slot2"), List(list.length()) { list.getJSONObject(it).getJSONObject("metadata").getString("name") })
    }

    @Test
    fun getArchiveDataAnswersTheSaveBytesAsBase64() {
        val archive = create("slot1", "level=3")

        assertEquals(async, route("getArchiveData", *ids(archive)))
        assertEquals("level=3", decoded(lastResult()))
    }

    @Test
    fun getArchiveCoverAnswersTheCoverBytesAsBase64() {
        val archive = create("slot1", "level=3", cover = "cover-bytes")

        assertEquals(async, route("getArchiveCover", *ids(archive)))
        assertArrayEquals("cover-bytes".toByteArray(), Base64.decode(lastResult().getString("data"), Base64.DEFAULT))
    }

    @Test
    fun routeRejectsBadRequestsBeforeCallingTheService() {
        fun message(response: String) = JSONObject(response).getString("message")

        // Unparsable or empty text, an unknown method, missing params and a missing callback for
        // an async method are all answered in the return value.
        assertEquals("Failed to parse route request", message(TapCloudSaveUERouter.route(activity, "not json", null)))
        assertEquals("Failed to parse route request", message(TapCloudSaveUERouter.route(activity, "", null)))
        assertEquals("Unknown method: saveAll", message(route("saveAll")))
        assertEquals("Params is required for createArchive", message(route("createArchive")))
        assertEquals(
            "Callback is required for async method: getArchiveList",
            message(TapCloudSaveUERouter.route(activity, """{"method":"getArchiveList"}""", null)),
        )
        assertEquals(emptyList<String>(), results)
    }

    @Test
    fun eachRequiredFieldIsChecked() {
        val metadata = "archiveMetadata" to """{"name":"n"}"""
        val path = "archiveFilePath" to "/tmp/x.sav"
        val uuid = "archiveUUID" to "u"
        val fileId = "archiveFileID" to "f"
        val cases = listOf(
            route("createArchive", path) to "archiveMetadata",
            route("createArchive", metadata) to "archiveFilePath",
            route("updateArchive", metadata, path) to "archiveUUID",
            route("updateArchive", uuid, path) to "archiveMetadata",
            route("updateArchive", uuid, metadata) to "archiveFilePath",
            route("deleteArchive", "other" to "x") to "archiveUUID",
            route("getArchiveData", fileId) to "archiveUUID",
            route("getArchiveData", uuid) to "archiveFileID",
            route("getArchiveCover", fileId) to "archiveUUID",
            route("getArchiveCover", uuid) to "archiveFileID",
        )
        // Each case drops one required field and expects "<field> is required". updateArchive
        // needs uuid, metadata and path, and both getters need uuid and file ID.
        for ((response, field) in cases) {
            assertEquals("$field is required", JSONObject(response).getString("message"))
        }
        // Metadata that is present but not valid JSON gets a parse message instead of a
        // required-field one.
        val badMetadata = route("createArchive", "archiveMetadata" to "{name:", path)
        assertEquals("Failed to parse archiveMetadata", JSONObject(badMetadata).getString("message"))
        assertEquals(emptyList<String>(), results)
    }

    @Test
    fun serviceErrorReachesTheCallbackAsErrorJson() {
        // A missing uuid still returns the async answer. The failure arrives later as error JSON
        // with only errorCode and errorMessage, here 404.
        assertEquals(async, route("getArchiveData", "archiveUUID" to "missing", "archiveFileID" to "f"))

        assertEquals(404, lastResult().getInt("errorCode"))
        assertEquals(setOf("errorCode", "errorMessage"), lastResult().keys().asSequence().toSet())
    }

    @Test
    fun unregisterWithNothingRegisteredStillSucceeds() {
        // Unregister answers synchronously with plain success, even when nothing was registered.
        assertEquals("""{"success":true}""", route("unregisterCloudSaveCallback"))
    }
}
