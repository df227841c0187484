/*
 * Drives a screen that records an audio message or takes a video, replays it and hands it to an
 * email send, exposing state and one-shot navigation through LiveData. In audio mode the record
 * toggle records from the microphone into one fixed file; in video or browse mode it asks the view
 * to open the recorder or the picker, which report back through onUserCapturedVideo. Either path
 * stores the message URI and enables the replay and send buttons. The mode switches hold no value
 * until check runs, and mode changes are ignored while a recording runs.
 */
package com.calravel.pma.feature.messagerecording.presenter

import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import android.os.Environment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.calravel.App
import com.calravel.pma.feature.messagerecording.data.util.getUriForFile
import java.io.File

class MessageRecordingViewModel : ViewModel() {

    /**
     * Receiver, text and attachment for the email; the receiver is empty when none was set.
     */
    class EmailNavRequest(val receiver: String, val text: CharSequence, val attachment: Uri)

    private enum class Mode { AUDIO, VIDEO, BROWSE }

    val messages = MutableLiveData<String>()
    val recordToggle = MutableLiveData(false)
    val buttonsEnabled = MutableLiveData(false)
    val replayToggle = MutableLiveData(false)
    val audioModeSwitchEnabled = MutableLiveData<Boolean>()
    val videoModeSwitchEnabled = MutableLiveData<Boolean>()
    val browseModeSwitchEnabled = MutableLiveData<Boolean>()
    val navigateEmail = MutableLiveData<EmailNavRequest>()
    val navigateVideoPlayer = MutableLiveData<Uri>()
    val navigateVideoRecorder = MutableLiveData<Unit>()
    val navigateVideoPicker = MutableLiveData<Unit>()

    var question = ""
    var receiver: String? = null

    private var mode = Mode.AUDIO
    private var message: Uri? = null
    private var messageIsVideo = false
    private var recorder: MediaRecorder? = null
    private var replay: MediaPlayer? = null
    /**
     * Every audio recording and every audio replay use this same file.
     */
    private val audioFile by lazy { File(App.ctx().getExternalFilesDir(Environment.DIRECTORY_MUSIC), "message.m4a") }

    // Permissions are granted: the controls start working in audio mode
    fun check() = setMode(Mode.AUDIO)

    fun onUserClickRecordToggle() {
        when {
            // A running recording is stopped first, whatever the mode.
            recorder != null -> stopRecording()
            mode == Mode.AUDIO -> startRecording()
            mode == Mode.VIDEO -> navigateVideoRecorder.value = Unit
            else -> navigateVideoPicker.value = Unit
        }
    }

    fun onUserClickReplayToggle() {
        val message = message ?: return
        when {
            // Video replay is left to the view; only audio plays here.
            messageIsVideo -> navigateVideoPlayer.value = message
            replay != null -> stopReplay()
            else -> try {
                // Prepare runs synchronously, and on completion the player is released and the
                // toggle reset.
                replay = MediaPlayer().apply {
                    setDataSource(audioFile.path)
                    setOnCompletionListener { stopReplay() }
                    prepare()
                    start()
                }
                replayToggle.value = true
            } catch (e: Exception) {
                stopReplay()
                messages.value = e.toString()
            }
        }
    }

    fun onUserClickSendButton() {
        val message = message ?: return
        stopReplay()
        navigateEmail.value = EmailNavRequest(receiver.orEmpty(), question, message)
    }

    fun onUserClickAudioModeSwitch() = setMode(Mode.AUDIO)

    fun onUserClickVideoModeSwitch() = setMode(Mode.VIDEO)

    fun onUserClickBrowseModeSwitch() = setMode(Mode.BROWSE)

    fun onUserCapturedVideo(uri: Uri) {
        stopReplay()
        message = uri
        messageIsVideo = true
        buttonsEnabled.value = true
    }

    override fun onCleared() {
        recorder?.release()
        stopReplay()
    }

    private fun setMode(mode: Mode) {
        // The mode can't change while a recording runs.
        if (recorder != null) return
        this.mode = mode
        audioModeSwitchEnabled.value = mode == Mode.AUDIO
        videoModeSwitchEnabled.value = mode == Mode.VIDEO
        browseModeSwitchEnabled.value = mode == Mode.BROWSE
    }

    private fun startRecording() {
        stopReplay()
        try {
            @Suppress("DEPRECATION")
            recorder = MediaRecorder()
            recorder!!.apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setOutputFile(audioFile.path)
                prepare()
                start()
            }
        } catch (e: Exception) {
            // A failed prepare or start leaves a half-set-up recorder, so it is released and
            // cleared before the error is reported.
            recorder?.release()
            recorder = null
            messages.value = e.toString()
            return
        }
        recordToggle.value = true
        // Replay and send stay off until the recording is stopped.
        buttonsEnabled.value = false
    }

    private fun stopRecording() {
        recorder?.apply {
            try {
                stop()
            } catch (e: RuntimeException) {
                // stopped before anything was captured: no recording
                release()
                // The buttons stay disabled from startRecording, while any earlier message URI is
                // kept.
                recorder = null
                recordToggle.value = false
                return
            }
            release()
        }
        recorder = null
        // The message is a FileProvider content URI of the recorded file, not a file path.
        message = getUriForFile(App.ctx(), audioFile)
        messageIsVideo = false
        recordToggle.value = false
        buttonsEnabled.value = true
    }

    private fun stopReplay() {
        replay?.release()
        replay = null
        replayToggle.value = false
    }
}
