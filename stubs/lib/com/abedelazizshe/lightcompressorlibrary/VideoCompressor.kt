// Stand-in for LightCompressor's VideoCompressor (the library is on JitPack only):
// no transcoding, the "compressed" file is a copy of the input in the app's files (the app asks only for those)
package com.abedelazizshe.lightcompressorlibrary

import android.content.Context
import android.net.Uri
import com.abedelazizshe.lightcompressorlibrary.config.Configuration
import com.abedelazizshe.lightcompressorlibrary.config.StorageConfiguration
import java.io.File

object VideoCompressor {

    @JvmStatic
    fun start(
        context: Context,
        uris: List<Uri>,
        isStreamable: Boolean,
        storageConfiguration: StorageConfiguration,
        configureWith: Configuration,
        listener: CompressionListener
    ) {
        // isStreamable and configureWith are ignored; the library compresses asynchronously in a
        // coroutine.
        val dir = context.getExternalFilesDir(storageConfiguration.saveAt)
        uris.forEachIndexed { index, uri ->
            listener.onStart(index)
            try {
                val out = File(dir, "${storageConfiguration.fileName}.mp4")
                out.parentFile?.mkdirs()
                context.contentResolver.openInputStream(uri)!!.use { input ->
                    out.outputStream().use { input.copyTo(it) }
                }
                listener.onProgress(index, 100f)
                listener.onSuccess(index, out.length(), out.path)
            } catch (e: Exception) {
                listener.onFailure(index, e.toString())
            }
        }
    }
}
