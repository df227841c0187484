package com.calravel.pra.player

import android.net.Uri
import com.calravel.player.stream.icy.IcyReader

/** Finds AdsWizz ad cues (`adw_ad`, `durationMilliseconds`, `adContext`) in ICY metadata or in its `StreamUrl` query. */
class IcyAdWizzListener(private val listener: OnAdWizzFoundListener) : IcyReader.OnMetadataListener {

    override fun onMetadata(metadata: Map<String, String>) {
        // A missing StreamUrl parses as an empty Uri.
        val streamUrl = Uri.parse(metadata["StreamUrl"].orEmpty())
        // A direct metadata key wins; the query is read only from hierarchical URIs, since
        // getQueryParameter throws on opaque ones.
        fun field(name: String) = metadata[name] ?: streamUrl.takeIf { it.isHierarchical }?.getQueryParameter(name)

        if (field("adw_ad") != "true") return
        // A missing or non-numeric duration drops the cue.
        val durationMillis = field("durationMilliseconds")?.toIntOrNull() ?: return
        // Truncates to seconds: 29,900 ms gives 29.
        listener.onAdWizzFound(durationMillis / 1000, field("adContext").orEmpty())
    }

    fun interface OnAdWizzFoundListener {
        /** [duration] in seconds. */
        fun onAdWizzFound(duration: Int, context: String)
    }
}
