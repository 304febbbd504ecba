package com.valmedex.app

import com.valmedex.stub.StubServer

/**
 * One stand-in server (stubs/) per test class loader. ApiClient reads valmedex.baseUrl once, when
 * it is first built, so touch [stub] before anything launches the app.
 */
object TestServer {
    val stub: StubServer by lazy {
        StubServer.start().also { System.setProperty("valmedex.baseUrl", it.baseUrl) }
    }
}
