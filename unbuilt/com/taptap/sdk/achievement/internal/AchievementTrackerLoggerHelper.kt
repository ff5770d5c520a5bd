/*
 * Supplies achievement logging by fetching an openlog under the "TapAchievement" name from the
 * tracker's service.
 */
package com.taptap.sdk.achievement.internal

import com.taptap.sdk.kit.internal.openlog.ITapOpenlog

internal object AchievementTrackerLoggerHelper : () -> ITapOpenlog {
    override fun invoke(): ITapOpenlog {
        // Each call asks the service again; this object stores no openlog itself.
        return AchievementTracker.openLogService.obtainOpenlog("TapAchievement", "4.11.1")
    }
}
