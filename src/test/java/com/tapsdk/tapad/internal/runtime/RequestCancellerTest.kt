/*
 * Exercises RequestCanceller's five handles: an OkHttp call, a worker thread, a latch, a
 * MediaMetadataRetriever and a WebView. The first test sets all five, cancels twice, and expects
 * each handle to be acted on once and then nulled. The second expects each clear method to null
 * its field only when handed the very object it holds.
 */
package com.tapsdk.tapad.internal.runtime

import android.media.MediaMetadataRetriever
import android.os.Looper
import android.webkit.WebView
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RequestCancellerTest {

    private val client = OkHttpClient()

    private fun newCall() = client.newCall(Request.Builder().url("http://localhost/").build())

    /**
     * Counts release calls instead of releasing, so a second release caused by the repeated cancel
     * would show as 2.
     */
    private class CountingRetriever : MediaMetadataRetriever() {
        var releases = 0

        override fun release() {
            releases++
        }
    }

    @Test
    fun cancelReleasesEachHeldHandleOnce() {
        val canceller = RequestCanceller()
        val interrupted = AtomicBoolean(false)
        // The sleep outlasts the join timeout, so interrupted can only be set by an interrupt from
        // cancel.
        val worker = Thread {
            try {
                Thread.sleep(10_000)
            } catch (e: InterruptedException) {
                interrupted.set(true)
            }
        }.apply { start() }
        val call = newCall()
        // Starting at 2, an end count of 1 shows exactly one countDown across both cancels.
        val latch = CountDownLatch(2)
        val retriever = CountingRetriever()
        val webView = WebView(RuntimeEnvironment.getApplication())
        canceller.call = call
        canceller.thread = worker
        canceller.latch = latch
        canceller.retriever = retriever
        canceller.webView = webView

        canceller.cancel()
        // The second cancel must act on no handle again, otherwise the release or latch count
        // would change.
        canceller.cancel()
        worker.join(5_000)
        // Destruction of the WebView is checked only after draining the main looper, so it may be
        // posted there rather than run inline.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(canceller.cancelled.get())
        assertTrue(call.isCanceled())
        assertTrue(interrupted.get())
        assertEquals(1L, latch.count)
        assertEquals(1, retriever.releases)
        assertTrue(shadowOf(webView).wasDestroyCalled())
        assertNull(canceller.call)
        assertNull(canceller.thread)
        assertNull(canceller.latch)
        assertNull(canceller.retriever)
        assertNull(canceller.webView)
    }

    @Test
    fun clearMethodsLeaveANewerHandleAlone() {
        val canceller = RequestCanceller()
        val thread = Thread()
        val call = newCall()
        val latch = CountDownLatch(1)
        val retriever = MediaMetadataRetriever()
        canceller.thread = thread
        canceller.call = call
        canceller.latch = latch
        canceller.retriever = retriever

        // Fresh objects of the same types leave every field untouched, so identity, not type,
        // decides whether a field is cleared.
        canceller.clearThread(Thread())
        canceller.clearCall(newCall())
        canceller.clearLatch(CountDownLatch(1))
        canceller.clearRetriever(MediaMetadataRetriever())
        assertSame(thread, canceller.thread)
        assertSame(call, canceller.call)
        assertSame(latch, canceller.latch)
        assertSame(retriever, canceller.retriever)

        canceller.clearThread(thread)
        canceller.clearCall(call)
        canceller.clearLatch(latch)
        canceller.clearRetriever(retriever)
        assertNull(canceller.thread)
        assertNull(canceller.call)
        assertNull(canceller.latch)
        assertNull(canceller.retriever)
        assertFalse(canceller.cancelled.get())
    }
}
