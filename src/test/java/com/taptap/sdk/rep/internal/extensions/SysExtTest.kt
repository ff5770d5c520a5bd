/*
 * Checks the rep extension helpers: session placeholders in URLs, error messages with an offline
 * override, and the runAsync, dispatchMain, runOnMain and runOnMainWithDelay threading helpers.
 * TapTapKit is initialised with the application before each test.
 */
package com.taptap.sdk.rep.internal.extensions

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import com.taptap.sdk.common.network.throwable.TapNetworkException
import com.taptap.sdk.kit.internal.TapTapKit
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SysExtTest {

    private val mainThread = Looper.getMainLooper().thread

    @Before
    fun startSdk() {
        TapTapKit.init(RuntimeEnvironment.getApplication())
    }

    private fun serverError(msg: String) = TapNetworkException(TapNetworkException.Err(500, null, msg))

    /**
     * Alternates idling the main looper with 5 ms sleeps until done is true or 5 seconds pass, so
     * main-thread work posted from background work can run.
     */
    private fun idleMainUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    @Test
    fun helpersBuildLinksMessagesAndRunWorkOnTheirThreads() {
        // With no argument the placeholder key is sess_id, and with true it is utm_sid. An
        // existing query is kept and joined with &.
        assertEquals("https://a.test/p?sess_id={SID}", "https://a.test/p".appendSessionPlaceholder())
        assertEquals("server down", serverError("server down").getErrorMessage("backup"))

        var asyncThread: Thread? = null
        var mainHopThread: Thread? = null
        // The body must run off the main thread, and its dispatchMain hop must run on it;
        // idleMainUntil lets that hop run while waiting for the job.
        val job = runAsync {
            asyncThread = Thread.currentThread()
            dispatchMain { mainHopThread = Thread.currentThread() }
        }
        idleMainUntil { job.isCompleted }
        var ranOnMain = false
        runOnMain { ranOnMain = true }
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(job.isCompleted)
        assertNotSame(mainThread, asyncThread)
        assertSame(mainThread, mainHopThread)
        assertTrue(ranOnMain)
    }

    @Test
    fun appendSessionPlaceholderKeepsQueryAndPicksKey() {
        assertEquals("https://a.test/p?x=1&utm_sid={SID}", "https://a.test/p?x=1".appendSessionPlaceholder(true))
        assertEquals("https://a.test/?utm_sid={SID}", "https://a.test/".appendSessionPlaceholder(true))
    }

    @Test
    fun getErrorMessageFallsBackAndOfflineWins() {
        // An empty or null message falls back to the default, and a non-empty one is used as it
        // is.
        assertEquals("backup", serverError("").getErrorMessage("backup"))
        assertEquals("backup", RuntimeException(null as String?).getErrorMessage("backup"))
        assertEquals("boom", RuntimeException("boom").getErrorMessage("backup"))

        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, the fixed offline text replaces even a real server message.
        shadowOf(manager).setActiveNetworkInfo(null)
        assertEquals("当前无网络连接", serverError("server down").getErrorMessage("backup"))
    }

    @Test
    fun runOnMainNeverRunsInlineAndWaitsForItsDelay() {
        var ran = false
        // runOnMain posts its block instead of running it inline, even when called from the main
        // thread.
        runOnMain { ran = true }
        assertFalse(ran)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ran)

        var delayed = false
        runOnMainWithDelay(100) { delayed = true }
        // After 99 ms the 100 ms task has not run; one more millisecond runs it.
        shadowOf(Looper.getMainLooper()).idleFor(99, TimeUnit.MILLISECONDS)
        assertFalse(delayed)
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MILLISECONDS)
        assertTrue(delayed)
    }
}
