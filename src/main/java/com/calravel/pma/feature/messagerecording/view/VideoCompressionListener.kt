/*
 * Relays compression progress from the library to the fragment's progress dialog, posting every UI
 * change through runOnUiThread. On success it swaps the fragment's processed file for the
 * compressed output, deleting the previous file, and hands the new Uri to the view model. Failure
 * only hides the dialog, and cancellation is only logged.
 */
package com.calravel.pma.feature.messagerecording.view

import android.util.Log
import com.abedelazizshe.lightcompressorlibrary.CompressionListener
import com.calravel.pma.feature.messagerecording.data.util.getUriForFile
import java.io.File

// Listener to monitor state of video compression
class VideoCompressionListener internal constructor(private val fragment: MessageRecordingFragment) :
    CompressionListener {

    override fun onProgress(index: Int, percent: Float) {
        //Update UI
        if (percent <= 100 && percent.toInt() % 5 == 0){
            fragment.runOnUiThread {
                fragment.progressDialog.progress = percent.toInt()
            }
        }
    }

    override fun onStart(index: Int) {
        fragment.runOnUiThread {
            fragment.progressDialog.show()
        }
    }

    override fun onSuccess(index: Int, size: Long, path: String?) {
        fragment.runOnUiThread {
            fragment.progressDialog.hide()
            //Replaces the previously processed file with the compressed one.
            val file = path?.let { File(it) }
            // takeIf keeps the new output from being deleted when the path names the same file as
            // the previous one.
            fragment.fileVideoProcessed?.takeIf { it != file }?.delete()
            fragment.fileVideoProcessed = file
            //Gets Uri for saved file
            fragment.processedVideo = file?.let { getUriForFile(fragment.requireContext(), it) }
            fragment.vm.onUserCapturedVideo(fragment.processedVideo!!)
        }
    }

    override fun onFailure(index: Int, failureMessage: String) {
        Log.wtf("failureMessage", failureMessage)
        fragment.runOnUiThread {
            fragment.progressDialog.hide()
        }
    }

    override fun onCancelled(index: Int) {
        Log.wtf("TAG", "compression has been cancelled")
    }
}
