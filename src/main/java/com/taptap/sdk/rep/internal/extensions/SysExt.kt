/*
 * Provides coroutine launchers that share one lazily created scope, a helper that picks a message
 * for a throwable, and a URL helper that appends a session placeholder. The scope uses a
 * SupervisorJob, so a failing job from runAsync or runOnMainWithDelay does not cancel the others.
 * The launchers differ only in the dispatcher they switch to.
 */
package com.taptap.sdk.rep.internal.extensions

import android.net.Uri
import com.taptap.sdk.common.network.throwable.TapNetworkException
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.utils.NetworkUtil
import java.math.RoundingMode
import java.text.DecimalFormat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The scope is created on first use; Dispatchers.Default is its base, but each launcher here
 * overrides it.
 */
internal val RelationApiScope: CoroutineScope by lazy {
    CoroutineScope(SupervisorJob() + Dispatchers.Default)
}


internal fun runAsync(block: suspend () -> Unit): Job {
    return RelationApiScope.launch(Dispatchers.IO) {
        block()
    }
}

/**
 * Even a zero delay goes through launch, so block runs later on the main thread, not inline.
 */
internal fun runOnMain(block: suspend () -> Unit) = runOnMainWithDelay(0, block)

internal fun runOnMainWithDelay(delayMillis: Long = 0, block: suspend () -> Unit): Job {
    return RelationApiScope.launch(Dispatchers.Main) {
        delay(delayMillis)
        block()
    }
}

/**
 * This suspends the caller until block finishes on the main thread, unlike runOnMain, which
 * returns a Job at once.
 */
internal suspend fun dispatchMain(block: suspend () -> Unit) {
    withContext(Dispatchers.Main) {
        block()
    }
}

private fun getFormatValue(value: Double): String {
    val style = if (value > 10) "#" else "#.#"
    val df: DecimalFormat = DecimalFormat(style)
    df.roundingMode = RoundingMode.HALF_UP
    return df.format(value)
}

/**
 * The checks run in order: having no network wins over any exception type and returns fixed
 * offline text; next, a TapNetworkException gives err.msg, or the backup if that is empty;
 * otherwise the message is used, or the backup when it is null.
 */
internal fun Throwable.getErrorMessage(backupErrorMessage: String = ""): String {
    return when {
        !NetworkUtil.isNetworkAvailable(TapTapKit.getContext()) -> {
            "当前无网络连接"
        }
        this is TapNetworkException -> {
            err.msg.ifEmpty { backupErrorMessage }
        }
        else -> {
            this.message ?: backupErrorMessage
        }
    }
}

/**
 * 为链接末尾拼接 `sessionId` 占位符。
 */
fun String.appendSessionPlaceholder(isWebUrl: Boolean = false): String {
    val uri = Uri.parse(this)
    val sessionKey = if (isWebUrl) {
        "utm_sid"
    } else {
        "sess_id"
    }
    val builder = uri.buildUpon()

    // The existing query is kept in its encoded form, so characters that are already encoded are
    // not encoded a second time.
    if (uri.encodedQuery.isNullOrEmpty()) {
        builder.encodedQuery("$sessionKey={SID}")
    } else {
        builder.encodedQuery("${uri.encodedQuery}&$sessionKey={SID}")
    }
    return builder.build().toString()
}
