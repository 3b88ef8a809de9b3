package com.syvafen.filecleaner.testing

import com.syvafen.filecleaner.manager.UserManager
import org.junit.After
import org.junit.Before
import server.AppServer

/** Runs each test against a fresh server stand-in, with no user signed in. */
abstract class ServerTest {
    protected lateinit var server: AppServer

    @Before
    fun startServer() {
        server = AppServer.start()
        // Cleared in stopServer, so no later test gets the address of a stopped server.
        System.setProperty("filecleaner.server", server.url())
        // The user is cleared after the address is set, so each test starts with no one signed in.
        UserManager.getInstance().clear()
    }

    @After
    fun stopServer() {
        server.stop()
        System.clearProperty("filecleaner.server")
    }
}
