/*
 * Reads a text/event-stream response over OkHttp and turns its events into an RxJava Observable of
 * MessageEvent.
 */
package com.calravel.pma.feature.triton.data.sse

import io.reactivex.rxjava3.core.Observable
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

/** Server-sent events (text/event-stream). */
class Sse {

    class MessageEvent(@JvmField val data: String) {
        override fun toString() = "MessageEvent(data=$data)"
    }

    /** Connects on subscription and emits each event when its blank line arrives; completes when the server closes the stream. */
    class RxSse(private val client: OkHttpClient) {
        /**
         * The call runs synchronously on the subscribing thread, so a subscriber must use a
         * background scheduler to keep the caller from blocking.
         */
        fun connectTo(url: String): Observable<MessageEvent> = Observable.create { emitter ->
            val call = client.newCall(Request.Builder().url(url).header("Accept", "text/event-stream").build())
            // Disposing cancels the call, which makes a blocked read throw; tryOnError then drops
            // that error because the emitter is already disposed.
            emitter.setCancellable(call::cancel)
            try {
                call.execute().use { response ->
                    if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                    val source = response.body!!.source()
                    val data = StringBuilder()
                    while (!emitter.isDisposed) {
                        // Null means the stream ended; an event with no closing blank line is
                        // dropped.
                        val line = source.readUtf8Line() ?: break
                        // A blank line ends an event, and an event with no data lines is not
                        // emitted.
                        if (line.isEmpty()) {
                            if (data.isNotEmpty()) emitter.onNext(MessageEvent(data.toString()))
                            data.setLength(0)
                        } else if (line.startsWith("data:")) {
                            // Data lines join with newlines, so "data: a" then "data:b" give
                            // "a\nb"; fields other than data are ignored.
                            if (data.isNotEmpty()) data.append('\n')
                            data.append(line.substring(5).trim())
                        }
                    }
                }
                emitter.onComplete()
            } catch (e: IOException) {
                emitter.tryOnError(e)
            }
        }
    }
}
