// Stand-in for LightCompressor's VideoCompressor (the library is on JitPack only):
// no transcoding, the "compressed" file is a copy of the input, reported through the listener
package com.abedelazizshe.lightcompressorlibrary

import android.content.Context
import android.net.Uri
import android.os.Environment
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
        val saveAt = storageConfiguration.saveAt ?: Environment.DIRECTORY_MOVIES
        val dir = if (storageConfiguration.isExternal) Environment.getExternalStoragePublicDirectory(saveAt)
        else context.getExternalFilesDir(saveAt)
        uris.forEachIndexed { index, uri ->
            listener.onStart(index)
            try {
                val name = storageConfiguration.fileName ?: "compressed_$index"
                val out = File(dir, "$name.mp4")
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
