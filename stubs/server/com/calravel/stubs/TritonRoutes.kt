// Stand-in for Triton Digital (provisioning API, stream servers with SSE sideband metadata, VAST ad server) and for the
// stations' stream servers, over stubs/data/triton and stubs/data/streams. Streams are generated silent MP3 audio.
package com.calravel.stubs

import java.io.File

object TritonRoutes {
    private const val MP3_FRAME = 417 // bytes of one 128 kbps / 44.1 kHz MPEG-1 Layer III frame

    /** One second of silence: frames whose side info and main data are all zero. */
    private val silence = ByteArray(MP3_FRAME * 38).also { audio ->
        for (at in audio.indices step MP3_FRAME) byteArrayOf(0xFF.toByte(), 0xFB.toByte(), 0x90.toByte(), 0x64).copyInto(audio, at)
    }

    fun install() {
        StubServer.route("/triton/") { triton(it) }
        StubServer.route("/streams/") { stream(it.path.removePrefix("/streams/")) }
    }

    private fun triton(req: StubRequest): StubReply? {
        val path = req.path.removePrefix("/triton/")
        return when {
            path == "api/livestream" -> provisioning(req.query["mount"].orEmpty())
            path.startsWith("vast/") -> StubServer.file("triton/$path", "application/xml")
            // sideband metadata of a provisioned mount: <mount><metadataSuffix>?sbmid=<session>
            path.startsWith("live/") && path.endsWith("_SBM") ->
                if (req.query["sbmid"].isNullOrEmpty()) StubReply(400, "text/plain", "sbmid missing")
                else StubServer.file("triton/sideband/${path.removePrefix("live/").removeSuffix("_SBM")}.txt", "text/event-stream")
            // the stream of a provisioned mount (<mount><streamSuffix>) or the redirect URL of a mount
            path.startsWith("live/") && path.endsWith("_SC") -> mount(path.removePrefix("live/").removeSuffix("_SC"))
            // This stub answers with the audio itself, where Triton's livestream-redirect replies
            // with an HTTP redirect to a stream server.
            path.startsWith("livestream-redirect/") -> mount(path.removePrefix("livestream-redirect/").substringBefore('.'))
            else -> null
        }
    }

    private fun provisioning(mount: String) = StubServer.file("triton/provisioning/$mount.xml", "application/xml")
        ?: StubReply(200, "application/xml", "<live_stream_config version=\"1.9\"><mountpoints><mountpoint><status>" +
            "<status-code>404</status-code><status-message>Mount not found</status-message></status></mountpoint></mountpoints></live_stream_config>")

    private fun mount(mount: String) =
        if (File(StubServer.data, "triton/provisioning/$mount.xml").isFile) StubReply(200, "audio/mpeg", silence) else null

    private fun stream(name: String): StubReply? {
        val known = File(StubServer.data, "streams/streams.txt").readLines()
        val playlist = name.replace(Regex("playlist_dvr_timeshift-\\d+-\\d+\\.m3u8$"), "playlist.m3u8")
        return when {
            playlist !in known -> null
            name.endsWith(".m3u8") -> StubReply(200, "application/vnd.apple.mpegurl",
                "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:1\n#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:1.0,\n/streams/silence.mp3\n")
            else -> StubReply(200, "audio/mpeg", silence)
        }
    }
}
