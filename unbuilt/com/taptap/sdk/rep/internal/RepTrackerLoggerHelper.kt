/*
 * When invoked, returns the openlog instance obtained from RepTracker's service under the "TapRep"
 * module name and version.
 */
package com.taptap.sdk.rep.internal

import com.taptap.sdk.kit.internal.openlog.ITapOpenlog

internal object RepTrackerLoggerHelper : () -> ITapOpenlog {

    override fun invoke(): ITapOpenlog {
        return RepTracker.openLogService.obtainOpenlog(
            "TapRep", "4.11.1"
        )
    }
}
