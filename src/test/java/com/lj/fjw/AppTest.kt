package com.lj.fjw

import android.os.Looper
import backend.BackendServer
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Base of the app's tests: the real App under Robolectric, talking to the backend stand-in, which
 * is started once per run and set as the app's server before the app first reads Url.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        val backend: BackendServer by lazy {
            BackendServer.start(0).also {
                System.setProperty("fjw.baseUrl", it.url)
                System.setProperty("fjw.uploadVideoUrl", it.url)
            }
        }
    }

    @Before
    fun startBackend() {
        backend
    }

    /**
     * Runs the main looper until [condition] holds, letting requests on other threads finish.
     */
    fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
            Thread.sleep(20)
        }
    }
}
