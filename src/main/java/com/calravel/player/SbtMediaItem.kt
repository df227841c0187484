/*
 * One playable entry built through a fluent Builder: its primary URI, backups, content type,
 * display info, an optional URI-rewriting hook and free-form metadata.
 */
package com.calravel.player

import android.net.Uri
import com.calravel.commons.func.Function

class SbtMediaItem private constructor(b: Builder) {
    /**
     * Calling build() without setUri throws a NullPointerException here.
     */
    val originalUri: Uri = b.uri!!
    val sbtMediaInfo: SbtMediaInfo = b.info
    val contentType: SbtMediaSource.ContentType = b.contentType
    val backupUrls: List<Uri> = b.backupUrls
    val onPrepareHook: Function<Uri?, Uri?>? = b.hook
    /**
     * The item holds the builder's own map, so metadata added through the builder after build()
     * also appears here.
     */
    val metadata: Map<String, Any?> = b.metadata

    /** The URIs to try, in order. */
    val uris: List<Uri> get() = listOf(originalUri) + backupUrls

    class Builder {
        internal var uri: Uri? = null
        internal var info = SbtMediaInfo()
        internal var contentType = SbtMediaSource.ContentType.ITEM_ON_DEMAND
        internal var backupUrls: List<Uri> = emptyList()
        internal var hook: Function<Uri?, Uri?>? = null
        internal val metadata = HashMap<String, Any?>()

        fun setUri(uri: Uri) = apply { this.uri = uri }

        fun setMediaInfo(info: SbtMediaInfo) = apply { this.info = info }

        fun setContentType(type: SbtMediaSource.ContentType) = apply { contentType = type }

        fun setBackupUrls(urls: List<Uri>) = apply { backupUrls = urls }

        fun setOnPrepareHook(hook: Function<Uri?, Uri?>) = apply { this.hook = hook }

        fun setAdTagUri(uri: Uri?) = this

        fun addMetadata(key: String, value: Any?) = apply { metadata[key] = value }

        /**
         * A null map adds nothing; a repeated key overwrites the earlier value.
         */
        fun addMetadata(map: Map<String, String?>?) = apply { map?.let(metadata::putAll) }

        fun build() = SbtMediaItem(this)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()

        @JvmStatic
        fun from(uri: Uri) = builder().setUri(uri).build()
    }
}
