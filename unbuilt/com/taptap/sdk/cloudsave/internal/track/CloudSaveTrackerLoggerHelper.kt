/*
 * Calling this object as a function asks CloudSaveTracker's open-log service for the cloud-save
 * module's logger on every call.
 */
package com.taptap.sdk.cloudsave.internal.track

import com.taptap.sdk.kit.internal.openlog.ITapOpenlog

internal object CloudSaveTrackerLoggerHelper : () -> ITapOpenlog {
    override fun invoke(): ITapOpenlog = CloudSaveTracker.openLogService.obtainOpenlog("TapCloudSave", "4.11.1")
}
