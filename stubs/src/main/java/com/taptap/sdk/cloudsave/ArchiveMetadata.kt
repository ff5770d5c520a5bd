// Stand-in for the cloud save service's archive types, which are not part of this project.
package com.taptap.sdk.cloudsave

import kotlinx.serialization.Serializable

@Serializable
data class ArchiveMetadata(
    val name: String,
    val summary: String = "",
    val extra: String = "",
    val playtime: Long = 0,
)

@Serializable
data class ArchiveData(
    val uuid: String,
    val fileId: String,
    val metadata: ArchiveMetadata,
    val saveSize: Int,
    val coverSize: Int,
)
