/*
 * Serializable request body carrying only the id of the achievement to unlock.
 */
package com.taptap.sdk.achievement.internal

import kotlinx.serialization.Serializable

@Serializable
internal data class AchievementRequest(
    val achievement_id: String,
)
