package com.valmedex.app

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Starts the app: the stand-in server from stubs/ on a free loopback port, ApiClient pointed at it,
 * MainActivity launched under Robolectric, and the screen's text tree printed.
 * Run with `bash tools/build.sh test -Dtest=RunApp` (plain `mvn test` skips this class).
 */
@RunWith(RobolectricTestRunner::class)
class RunApp {
    /**
     * An empty compose rule starts no activity of its own; it only lets the test query whichever
     * activity ActivityScenario starts.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        // Reading stub here starts the server and sets valmedex.baseUrl, so it has to happen
        // before the launch.
        println("Stand-in server: ${TestServer.stub.baseUrl}")
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForIdle()
            println(compose.onRoot().printToString())
        }
    }
}
