/*
 * start runs a blocking read on a daemon thread. stop sets a flag and cancels the HTTP call, which
 * ends the read with a swallowed IOException. The Icy-MetaData request header asks for metadata,
 * and the icy-metaint response header gives the audio bytes between blocks.
 */
package com.calravel.player.stream.icy

import android.os.Handler
import android.os.Looper
import com.calravel.commons.connection.http.Httpx
import okhttp3.Request
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

/** Reads the ICY metadata blocks (`StreamTitle='…';`) of a stream and reports them on the main thread. */
class IcyReader(url: String, private val listener: OnMetadataListener) {
    @Volatile
    private var stopped = false
    /**
     * An OkHttp call executes only once, so a stopped reader cannot be started again.
     */
    private val call = Httpx.getClient().newCall(Request.Builder().url(url).header("Icy-MetaData", "1").build())

    fun start() {
        thread(isDaemon = true) {
            try {
                read()
            } catch (e: IOException) {
                // the stream ended or was stopped
            }
        }
    }

    fun stop() {
        stopped = true
        call.cancel()
    }

    private fun read() {
        val main = Handler(Looper.getMainLooper())
        call.execute().use { response ->
            val interval = response.header("icy-metaint")?.toLongOrNull() ?: return
            val source = response.body!!.source()
            while (!stopped) {
                source.skip(interval)
                // The length byte counts 16-byte units: 2 means 32 bytes, and 0 means no metadata
                // this time.
                val length = (source.readByte().toInt() and 0xff) * 16L
                if (length == 0L) continue
                // StreamTitle='Artist - Song'; parses to a map of StreamTitle to Artist - Song.
                val metadata = parse(source.readUtf8(length))
                // Rechecked on the main thread, so nothing is delivered after a stop made there.
                main.post { if (!stopped) listener.onMetadata(metadata) }
            }
        }
    }

    fun interface OnMetadataListener {
        fun onMetadata(metadata: Map<String, String>)

        class Composite : OnMetadataListener {
            private val listeners = CopyOnWriteArrayList<OnMetadataListener>()

            fun add(listener: OnMetadataListener) = listeners.add(listener)

            fun remove(listener: OnMetadataListener) = listeners.remove(listener)

            override fun onMetadata(metadata: Map<String, String>) = listeners.forEach { it.onMetadata(metadata) }
        }
    }

    companion object {
        private val FIELD = Regex("(\\w+)='(.*?)';")

        private fun parse(block: String) = FIELD.findAll(block).associate { it.groupValues[1] to it.groupValues[2] }
    }
}
