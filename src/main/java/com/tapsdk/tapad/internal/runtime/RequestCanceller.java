/*
 * Holds the in-flight handles of one request (HTTP call, worker thread, latch, media retriever,
 * WebView) so cancel can act on every one that is set. Each clear method removes one handle only
 * if it is still the stored instance. cancel takes a snapshot of all handles under the object
 * lock, nulls the fields, then cancels, interrupts, counts down and releases outside the lock.
 */
package com.tapsdk.tapad.internal.runtime;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;

/** 取消请求的句柄，持有对应后台任务引用。 */
public final class RequestCanceller {
    public final AtomicBoolean cancelled = new AtomicBoolean(false);

    public final AtomicBoolean finished = new AtomicBoolean(false);

    public volatile Call call;
    public volatile Thread thread;
    public volatile CountDownLatch latch;
    public volatile MediaMetadataRetriever retriever;
    public volatile WebView webView;

    /**
     * Clears only when the stored handle is the same instance, so a late clear from an earlier
     * task cannot drop a newer handle.
     */
    public final synchronized void clearThread(Thread thread) {
        if (this.thread == thread) {
            this.thread = null;
        }
    }

    public final synchronized void clearCall(Call call) {
        if (this.call == call) {
            this.call = null;
        }
    }

    public final synchronized void clearRetriever(MediaMetadataRetriever retriever) {
        if (this.retriever == retriever) {
            this.retriever = null;
        }
    }

    public final synchronized void clearLatch(CountDownLatch latch) {
        if (this.latch == latch) {
            this.latch = null;
        }
    }

    public final void cancel() {
        final Call toCancel;
        final Thread toInterrupt;
        final CountDownLatch toRelease;
        final MediaMetadataRetriever retrieverToRelease;
        final WebView webViewToDestroy;
        synchronized (this) {
            // The fields are nulled here, so a second cancel finds no handles and only sets the
            // flag again.
            cancelled.set(true);
            toCancel = call;
            call = null;
            toInterrupt = thread;
            thread = null;
            toRelease = latch;
            latch = null;
            retrieverToRelease = retriever;
            retriever = null;
            webViewToDestroy = webView;
            webView = null;
        }
        if (toCancel != null) {
            toCancel.cancel();
        }
        if (toInterrupt != null) {
            toInterrupt.interrupt();
        }
        if (toRelease != null) {
            toRelease.countDown();
        }
        // Release failures are swallowed so the WebView step below still runs.
        if (retrieverToRelease != null) {
            try {
                retrieverToRelease.release();
            } catch (Exception ignore) {
            }
        }
        // WebView 必须在主线程 stopLoading/destroy。
        if (webViewToDestroy != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                webViewToDestroy.stopLoading();
                webViewToDestroy.destroy();
            });
        }
    }
}
