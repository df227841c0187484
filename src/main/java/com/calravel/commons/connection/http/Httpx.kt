/*
 * One OkHttp client shared by the whole process. request builds a GET call for a URL, which the
 * caller still has to execute or enqueue.
 */
package com.calravel.commons.connection.http

import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request

object Httpx {
    private val client = OkHttpClient()

    @JvmStatic
    fun getClient() = client

    @JvmStatic
    fun request(url: String): Call = client.newCall(Request.Builder().url(url).build())
}
