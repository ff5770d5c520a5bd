// Stand-in for the cloud save service, which is not part of this project: it keeps each signed-in
// account's archives in memory, reading save and cover files from the paths it is given.
package com.taptap.sdk.cloudsave

import com.taptap.sdk.cloudsave.internal.TapCloudSaveCallback
import com.taptap.sdk.cloudsave.internal.TapCloudSaveRequestCallback
import com.taptap.sdk.login.TapTapLogin
import java.io.File
import java.io.IOException
import java.util.UUID

/**
 * Serves each request by first finding the signed-in account through TapTapLogin, then working on
 * that account's archive map, and answers through the given callback on the caller's thread before
 * the call returns. Create and update share one store path. Since every store replaces the file
 * id, reads must pass the id from the latest store, and an older id fails as not found.
 */
object TapTapCloudSave {

    const val ERROR_UNREADABLE_FILE = 400
    const val ERROR_NOT_SIGNED_IN = 401
    const val ERROR_NOT_FOUND = 404

    private class Entry(val archive: ArchiveData, val save: ByteArray, val cover: ByteArray?)

    // openId -> uuid -> archive
    private val accounts = HashMap<String, LinkedHashMap<String, Entry>>()

    fun registerCloudSaveCallback(callback: TapCloudSaveCallback) {
        val signedIn = TapTapLogin.getCurrentTapAccount() != null
        callback.onResult(if (signedIn) TapCloudSaveCallback.SIGNED_IN else TapCloudSaveCallback.NOT_SIGNED_IN)
    }

    /**
     * The state is told only at registration, so there is nothing to stop here.
     */
    fun unregisterCloudSaveCallback(callback: TapCloudSaveCallback) {
    }

    fun createArchive(
        metadata: ArchiveMetadata,
        archiveFilePath: String,
        archiveCoverPath: String?,
        callback: TapCloudSaveRequestCallback<ArchiveData>,
    ) = store(null, metadata, archiveFilePath, archiveCoverPath, callback)

    fun updateArchive(
        archiveUUID: String,
        metadata: ArchiveMetadata,
        archiveFilePath: String,
        archiveCoverPath: String?,
        callback: TapCloudSaveRequestCallback<ArchiveData>,
    ) = store(archiveUUID, metadata, archiveFilePath, archiveCoverPath, callback)

    fun deleteArchive(archiveUUID: String, callback: TapCloudSaveRequestCallback<ArchiveData>) {
        val archives = signedInArchives(callback) ?: return
        val removed = archives.remove(archiveUUID)
            ?: return callback.onFailure(ERROR_NOT_FOUND, "No archive $archiveUUID")
        callback.onSuccess(removed.archive)
    }

    fun getArchiveList(callback: TapCloudSaveRequestCallback<List<ArchiveData>>) {
        val archives = signedInArchives(callback) ?: return
        callback.onSuccess(archives.values.map { it.archive })
    }

    fun getArchiveData(archiveUUID: String, archiveFileID: String, callback: TapCloudSaveRequestCallback<ByteArray>) {
        val entry = find(archiveUUID, archiveFileID, callback) ?: return
        callback.onSuccess(entry.save)
    }

    fun getArchiveCover(archiveUUID: String, archiveFileID: String, callback: TapCloudSaveRequestCallback<ByteArray>) {
        val entry = find(archiveUUID, archiveFileID, callback) ?: return
        val cover = entry.cover ?: return callback.onFailure(ERROR_NOT_FOUND, "Archive $archiveUUID has no cover")
        callback.onSuccess(cover)
    }

    /**
     * A null uuid makes a new archive; any other must name an existing one. Each store gives the
     * archive a new file id.
     */
    private fun store(
        archiveUUID: String?,
        metadata: ArchiveMetadata,
        archiveFilePath: String,
        archiveCoverPath: String?,
        callback: TapCloudSaveRequestCallback<ArchiveData>,
    ) {
        val archives = signedInArchives(callback) ?: return
        if (archiveUUID != null && archiveUUID !in archives) {
            return callback.onFailure(ERROR_NOT_FOUND, "No archive $archiveUUID")
        }
        val save = read(archiveFilePath, callback) ?: return
        val cover = archiveCoverPath?.let { read(it, callback) ?: return }
        val uuid = archiveUUID ?: UUID.randomUUID().toString()
        val archive = ArchiveData(uuid, UUID.randomUUID().toString(), metadata, save.size, cover?.size ?: 0)
        archives[uuid] = Entry(archive, save, cover)
        callback.onSuccess(archive)
    }

    private fun find(archiveUUID: String, archiveFileID: String, callback: TapCloudSaveRequestCallback<*>): Entry? {
        val archives = signedInArchives(callback) ?: return null
        val entry = archives[archiveUUID]
        if (entry == null || entry.archive.fileId != archiveFileID) {
            callback.onFailure(ERROR_NOT_FOUND, "No archive $archiveUUID with file $archiveFileID")
            return null
        }
        return entry
    }

    private fun signedInArchives(callback: TapCloudSaveRequestCallback<*>): MutableMap<String, Entry>? {
        val account = TapTapLogin.getCurrentTapAccount()
        if (account == null) {
            callback.onFailure(ERROR_NOT_SIGNED_IN, "No signed-in account")
            return null
        }
        return accounts.getOrPut(account.openId) { LinkedHashMap() }
    }

    private fun read(path: String, callback: TapCloudSaveRequestCallback<*>): ByteArray? = try {
        File(path).readBytes()
    } catch (e: IOException) {
        callback.onFailure(ERROR_UNREADABLE_FILE, "Cannot read $path: ${e.message}")
        null
    }
}
