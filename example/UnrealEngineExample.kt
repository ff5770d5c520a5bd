/*
 * Drives one whole engine session in order: sign in, register for status codes, create two
 * archives, list them, read the first one's data and cover, update it, delete the second, list
 * again, then unregister and sign out. Every bridge call goes through show, and every callback's
 * JSON is appended to callbacks by engine. Later steps take uuid and fileId from callbacks.last().
 * They therefore rely on each asynchronous call having delivered its result before route returns.
 */
import android.app.Activity
import com.taptap.sdk.cloudsave.internal.ue.TapCloudSaveUERouter
import com.taptap.sdk.kit.internal.enginebridge.EngineBridgeCallback
import com.taptap.sdk.login.internal.ue.TapLoginUEBridge
import java.io.File
import java.nio.file.Files
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Plays Unreal Engine's part, with Robolectric as the Android host: it calls the login bridge and
 * the cloud save router as the engine does through JNI, and prints every returned string and every
 * callback's JSON. Run it with `mvn -B -q -Pexample test`.
 */
@RunWith(RobolectricTestRunner::class)
class UnrealEngineExample {

    /**
     * Callback results in arrival order; the steps below parse the latest entry.
     */
    private val callbacks = mutableListOf<String>()
    private val engine = EngineBridgeCallback {
        println("  callback: $it")
        callbacks += it
    }

    /**
     * The label is printed first and bridge() runs inside the second println, so any callback
     * lines printed during the call appear between the label and the returned line.
     */
    private fun show(call: String, bridge: () -> String) {
        println(call)
        println("  returned: ${bridge()}")
    }

    /**
     * Builds {"method":...,"params":"..."} with params nested as JSON text, not as an object; when
     * params is null the key is left out, as for registerCloudSaveCallback.
     */
    private fun route(method: String, params: JSONObject? = null) {
        val request = JSONObject().put("method", method)
        params?.let { request.put("params", it.toString()) }
        show("route $method ${params ?: ""}") { TapCloudSaveUERouter.route(activity, request.toString(), engine) }
    }

    /**
     * An Activity taken through setup by Robolectric, used as the host for both bridges.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun playUnrealEngine() {
        // All save files live in this temporary directory, which is removed at the end.
        val dir = Files.createTempDirectory("saves").toFile()
        val slot1 = File(dir, "slot1.sav").apply { writeText("level=3;gold=120") }
        val slot2 = File(dir, "slot2.sav").apply { writeText("level=1;gold=0") }
        // Four fixed bytes written as the cover; only the first archive is created with a cover.
        val cover = File(dir, "slot1.png").apply { writeBytes(byteArrayOf(-119, 80, 78, 71)) }

        show("loginWithScopes") { TapLoginUEBridge.loginWithScopes(activity, """{"scopes":["public_profile"]}""", engine) }
        show("getCurrentAccount") { TapLoginUEBridge.getCurrentAccount() }
        route("registerCloudSaveCallback")

        route("createArchive", JSONObject()
            .put("archiveMetadata", """{"name":"Slot 1","summary":"Forest","playtime":620}""")
            .put("archiveFilePath", slot1.path)
            .put("archiveCoverPath", cover.path))
        // The parsed create result supplies uuid and fileId for the reads, the update and the
        // delete below.
        val first = JSONObject(callbacks.last())
        route("createArchive", JSONObject()
            .put("archiveMetadata", """{"name":"Slot 2"}""")
            .put("archiveFilePath", slot2.path))
        val second = JSONObject(callbacks.last())
        route("getArchiveList")

        val ids = JSONObject().put("archiveUUID", first.getString("uuid")).put("archiveFileID", first.getString("fileId"))
        route("getArchiveData", ids)
        route("getArchiveCover", ids)

        // The save is rewritten at the same path before updateArchive, so the update sends new
        // bytes.
        slot1.writeText("level=4;gold=300")
        route("updateArchive", JSONObject()
            .put("archiveUUID", first.getString("uuid"))
            .put("archiveMetadata", """{"name":"Slot 1","summary":"Castle","playtime":1400}""")
            .put("archiveFilePath", slot1.path))
        route("deleteArchive", JSONObject().put("archiveUUID", second.getString("uuid")))
        route("getArchiveList")
        // getArchiveList answers a JSON array, so its length is the number of archives left after
        // the delete.
        println("archives left: ${JSONArray(callbacks.last()).length()}")

        route("unregisterCloudSaveCallback")
        show("logout") { TapLoginUEBridge.logout() }
        // Asked again after logout to print the signed-out answer.
        show("getCurrentAccount") { TapLoginUEBridge.getCurrentAccount() }
        dir.deleteRecursively()
    }
}
