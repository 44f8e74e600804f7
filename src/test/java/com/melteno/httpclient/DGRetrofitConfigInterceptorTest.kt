/*
 * Sends two requests through an OkHttp client holding DGRetrofitConfigInterceptor to a local
 * MockWebServer and checks the headers the server received.
 */
package com.melteno.httpclient

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Test
import java.net.InetAddress

class DGRetrofitConfigInterceptorTest {

    @Test
    fun addsItsHeadersToEveryRequestKeepingTheRequestsOwn() {
        MockWebServer().use { server ->
            server.enqueue(MockResponse())
            server.enqueue(MockResponse())
            // Port 0 lets the system pick a free port, and there is one queued response per call.
            server.start(InetAddress.getLoopbackAddress(), 0)
            val client = OkHttpClient.Builder()
                .addInterceptor(DGRetrofitConfigInterceptor(mapOf("X-App-Id" to "game", "Accept" to "application/json")))
                .build()

            client.newCall(Request.Builder().url(server.url("/a")).build()).execute().close()
            client.newCall(Request.Builder().url(server.url("/b")).header("Accept", "text/plain").build())
                .execute().close()

            val first = server.takeRequest()
            assertEquals(listOf("game"), first.headers.values("X-App-Id"))
            assertEquals(listOf("application/json"), first.headers.values("Accept"))
            val second = server.takeRequest()
            assertEquals(listOf("game"), second.headers.values("X-App-Id"))
            // The request's own Accept comes first and the configured one is appended after it, so
            // the interceptor adds values instead of replacing them.
            assertEquals(listOf("text/plain", "application/json"), second.headers.values("Accept"))
        }
    }
}
