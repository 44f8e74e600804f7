/*
 * Appends a fixed map of headers to each outgoing OkHttp request by rebuilding the request and
 * passing the copy down the chain.
 */
package com.melteno.httpclient

import okhttp3.Interceptor
import okhttp3.Response

class DGRetrofitConfigInterceptor(private val headers: Map<String, String>) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val requestBuilder = chain.request().newBuilder()
        for ((key, value) in headers) {
            // addHeader appends rather than replaces, so a header name already on the request
            // keeps its old value as well.
            requestBuilder.addHeader(key, value)
        }
        return chain.proceed(requestBuilder.build())
    }
}
