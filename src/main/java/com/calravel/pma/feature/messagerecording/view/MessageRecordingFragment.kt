/*
 * Runs a screen where the user records or picks a video that answers a question, compresses it,
 * and sends it by email. The fragment draws state from MessageRecordingViewModel LiveData streams
 * and forwards every click to the view model. The view model's navigation events open the camera,
 * the gallery picker, a video player or an email chooser. Camera and gallery results return
 * through onActivityResult, which resolves the video URI and passes it to processVideo for
 * compression. The camera's output URI must be stored before the camera starts, because
 * onActivityResult checks the result against it; temporary files are deleted when the view is
 * destroyed.
 */
package com.calravel.pma.feature.messagerecording.view

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import android.view.View
import androidx.fragment.app.viewModels
import com.abedelazizshe.lightcompressorlibrary.VideoCompressor
import com.abedelazizshe.lightcompressorlibrary.VideoQuality
import com.abedelazizshe.lightcompressorlibrary.config.Configuration
import com.abedelazizshe.lightcompressorlibrary.config.StorageConfiguration
import com.calravel.App
import com.calravel.R
import com.calravel.commons.android.app.Permissions
import com.calravel.commons.extension.android.os.delegate
import com.calravel.commons.extension.androidx.core.getColorCompat
import com.calravel.commons.extension.androidx.viewbinding.viewBinding
import com.calravel.databinding.MessageRecordingFragmentBinding
import com.calravel.pma.feature.messagerecording.data.util.getUriForFile
import com.calravel.pma.feature.messagerecording.presenter.MessageRecordingViewModel
import com.calravel.pra.common.Intents
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import java.io.IOException
import java.time.LocalDateTime
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Hilt generates Hilt_MessageRecordingFragment as a subclass of BaseFragment, so this class
 * extends the generated one rather than BaseFragment directly.
 */
@AndroidEntryPoint(com.calravel.app.BaseFragment::class)
class MessageRecordingFragment : Hilt_MessageRecordingFragment(R.layout.message_recording_fragment) {

    val vm by viewModels<MessageRecordingViewModel>()
    private val vb by viewBinding(MessageRecordingFragmentBinding::bind)
    /**
     * Null when the fragment has no arguments bundle; every read uses a safe call, so a missing
     * bundle gives a null title and receiver and an empty question.
     */
    private val args by lazy {
        arguments?.let { Arguments(it) }
    }
    /**
     * The file the camera writes into. Each new capture deletes the previous file, and
     * onDestroyView deletes the last one.
     */
    private var fileVideoCaptured: File? = null
    /**
     * Base name without extension of the latest capture, reused for the compressed output name; it
     * stays set if the user later picks a gallery video.
     */
    private var fileVideoCapturedName: String? = null
    internal var fileVideoProcessed: File? = null
    internal var processedVideo: Uri? = null
    private var videoUriForAddingCaptureVideo: Uri? = null
    /**
     * Both request codes are matched in onActivityResult; REQUEST_SELECT_VIDEO can only be changed
     * inside this class.
     */
    val REQUEST_VIDEO_CAPTURE = 1
    var REQUEST_SELECT_VIDEO = 0
        private set

    /**
     * Bound to the main looper, so runOnUiThread can hand work from background callbacks to the UI
     * thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Created lazily on first use, which must happen while the fragment is attached, since
     * requireContext throws otherwise; progress runs from 0 to 100.
     */
    internal val progressDialog by lazy {
        ProgressDialog(requireContext()).apply {
            max = 100
            setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            isIndeterminate = false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        vb.root.setBackgroundResource(R.color.message_recording_screen_bg)

        vb.replay.icon.setImageResource(R.drawable.message_recording_replay_btn)
        vb.replay.text.text = getString(R.string.message_recording_replay)

        vb.send.icon.setImageResource(R.drawable.message_recording_send)
        vb.send.text.text = getString(R.string.message_recording_publish)

        // Observers are tied to viewLifecycleOwner, so they stop when the view is destroyed and
        // are registered again if the view is recreated.
        vm.messages.observe(viewLifecycleOwner, ::updateMessage)
        vm.recordToggle.observe(viewLifecycleOwner, ::updateRecordToggle)
        vm.buttonsEnabled.observe(viewLifecycleOwner, ::updateButtons)
        vm.replayToggle.observe(viewLifecycleOwner, ::updateReplayToggle)
        vm.navigateEmail.observe(viewLifecycleOwner, ::navigate)
        vm.navigateVideoRecorder.observe(viewLifecycleOwner) {
            dispatchTakeVideoIntent()
        }
        vm.navigateVideoPlayer.observe(viewLifecycleOwner){
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(it, "video/mp4")
                // The grant flags let the chosen player app open the content URI, which it could
                // not read otherwise.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            }
            startActivity(Intent.createChooser(intent, "Preview video"))
        }
        vm.navigateVideoPicker.observe(viewLifecycleOwner){
            pickVideo()
        }
        vm.audioModeSwitchEnabled.observe(viewLifecycleOwner) {
            vb.audioRecordModeSwitch.isActivated = it
        }

        vm.videoModeSwitchEnabled.observe(viewLifecycleOwner) {
            vb.videoRecordModeSwitch.isActivated = it
        }

        vm.browseModeSwitchEnabled.observe(viewLifecycleOwner) {
            vb.openVideoFromGallery.isActivated = it
        }
        vb.recIv.setOnClickListener { vm.onUserClickRecordToggle() }
        vb.replay.root.setOnClickListener { vm.onUserClickReplayToggle() }
        vb.send.root.setOnClickListener { vm.onUserClickSendButton() }
        vb.audioRecordModeSwitch.setOnClickListener { vm.onUserClickAudioModeSwitch() }
        vb.videoRecordModeSwitch.setOnClickListener { vm.onUserClickVideoModeSwitch() }
        vb.openVideoFromGallery.setOnClickListener { vm.onUserClickBrowseModeSwitch() }

        val title = args?.title
        // The question falls back to an empty string, so the view model and the label always get a
        // non-null value.
        val question = args?.question ?: ""
        val receiver = args?.receiverEmail

        vm.question = question
        vb.question.text = question
        vm.receiver = receiver

        // The string resource title is used when the argument is null or empty.
        if (title.isNullOrEmpty()) {
            actionBar?.setTitle(R.string.message_recording_menu_title)
        } else {
            actionBar?.title = title
        }

        // Runs after all observers are attached, so any state that vm.check publishes after the
        // grant reaches the UI.
        requestAudioRecordPermission()
    }

    /**
     * Success calls vm.check through onPermissionGranted, and a failure only logs and shows a
     * toast.
     */
    private fun requestAudioRecordPermission() {
        val needPermission = permissions()
        Permissions.askFor(permissions = *needPermission)
            .setIgnoreSelfDenied(true)
            .on(requireActivity())
            .subscribe(::onPermissionGranted, ::onPermissionError)
    }

    /**
     * Without a microphone, a toast is shown and RECORD_AUDIO is left out, but media read access
     * is still requested. For example, on API 34 with a microphone the result is [RECORD_AUDIO,
     * READ_MEDIA_VIDEO]; on API 30 without one it is [READ_EXTERNAL_STORAGE].
     */
    private fun permissions() = mutableListOf<String>().apply {
        if (!requireContext().packageManager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE)) {
            onMicrophoneDoesNotExist()
        } else {
            add(Manifest.permission.RECORD_AUDIO)
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            add(Manifest.permission.READ_MEDIA_VIDEO)
        } else {
            add(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }.toTypedArray()

    /**
     * Opens a chooser for a single video; the result returns to onActivityResult under
     * REQUEST_SELECT_VIDEO.
     */
    private fun pickVideo() {
        val intent = Intent()
        intent.type = "video/*"
        intent.action = Intent.ACTION_PICK
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
        startActivityForResult(
            Intent.createChooser(intent, "Select video"),
            REQUEST_SELECT_VIDEO
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Cancelled results and unrelated request codes are ignored.
        if ((requestCode == REQUEST_VIDEO_CAPTURE || requestCode == REQUEST_SELECT_VIDEO) && resultCode == Activity.RESULT_OK) {
            try {

                // the camera may answer without the URI it wrote to: it is the one handed to it
                val videoUri = intent?.data ?: videoUriForAddingCaptureVideo.takeIf { requestCode == REQUEST_VIDEO_CAPTURE } ?: error("no video URI")
                // a captured video must be the one written to the URI handed to the camera
                if(requestCode == REQUEST_VIDEO_CAPTURE && videoUri != videoUriForAddingCaptureVideo){
                    throw IllegalStateException("lol")
                }
                // The destination name is built from the last capture name. For example, "VID_x"
                // becomes "VID_x_compressed", and a null name gives "_compressed".
                processVideo(videoUri, "${fileVideoCapturedName ?: ""}_compressed")

            } catch (e: Throwable){
                // Any failure here, including a missing URI, is sent to updateMessage as its
                // message, or as the stack trace when there is no message.
                updateMessage(e.message ?: e.stackTraceToString())
            }

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        fileVideoCaptured?.delete()
        fileVideoProcessed?.delete()
    }

    private fun dispatchTakeVideoIntent() {
        // The question names the file and "VID" is used only when the question is null; an empty
        // question stays empty.
        val fileNamePrefix = args?.question ?: "VID"
        val nowDateTime = LocalDateTime.now()
        val fileName = adjustRecordFileName(fileNamePrefix, nowDateTime)
        fileVideoCapturedName = fileName
        try {
            val context = requireContext()
            val file = File(
                context.getExternalFilesDir(Environment.DIRECTORY_MOVIES),
                "$fileName.mp4"
            )
            // The URI is saved before the camera starts, so onActivityResult can use it when the
            // camera returns no data and can compare it against returned data.
            videoUriForAddingCaptureVideo = getUriForFile(context, file)
            fileVideoCaptured?.delete()
            fileVideoCaptured = file


            val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE).apply {
                putExtra(MediaStore.EXTRA_OUTPUT, videoUriForAddingCaptureVideo)
                // The capture is requested at low quality (0), with a size cap of 10 × 1024 × 1024
                // = 10,485,760 bytes.
                putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0)
                putExtra(MediaStore.EXTRA_SIZE_LIMIT, 10 * 1024 * 1024L)
            }
            // A duration limit is added only when the configured value is positive, so 0 means no
            // limit.
            resources.getInteger(R.integer.message_recording_duration_limit_sec)
                .takeIf { it > 0 }
                ?.let {
                    intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, it)
                }
            startActivityForResult(intent, REQUEST_VIDEO_CAPTURE)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    private fun updateRecordToggle(recording: Boolean) {
        vb.recIv.isActivated = recording
        // The top view animates only while recording.
        vb.top.setAnimate(recording)
    }

    private fun updateButtons(enabled: Boolean) {
        if (enabled) enableButtons() else disableButtons()
    }

    private fun updateReplayToggle(playing: Boolean) {
        vb.replay.icon.isActivated = playing
        if (playing) {
            vb.replay.text.text = getString(R.string.message_recording_replay_stop)
        } else {
            vb.replay.text.text = getString(R.string.message_recording_replay)
        }
    }

    private fun updateMessage(msg: String) {
    }

    /**
     * Called while the permission list is being built, before any permission prompt appears.
     */
    private fun onMicrophoneDoesNotExist() {
        Log.i(TAG, "Microphone does not exist")
        App.toast(getString(R.string.message_recording_no_microphone_error))
    }

    private fun onPermissionError(throwable: Throwable) {
        Log.i(TAG, "Voice Recording error", throwable)
        App.toast(getString(R.string.message_recording_permission_error))
    }

    private fun onPermissionGranted() {
        vm.check()
    }

    private fun navigate(emailNavRequest: MessageRecordingViewModel.EmailNavRequest) {
        startActivity(
            createEmailChooser(
                requireContext(),
                arrayOf(emailNavRequest.receiver),
                emailNavRequest.text,
                emailNavRequest.attachment
            )
        )
    }

    /**
     * Both colors come from the screen background. Icons are painted with that color at alpha 155
     * of 255 using SRC_ATOP, which keeps their shape. For text, saturation is multiplied by 0.2
     * and brightness moves 0.2 away from the background: a V of 0.5 becomes 0.3, and a V of 0.1
     * becomes 0.3.
     */
    private fun disableButtons() {
        val green = requireContext().getColorCompat(R.color.message_recording_screen_bg)
        val deactivatedIconColor: Int =
            Color.argb(155, Color.red(green), Color.green(green), Color.blue(green))

        vb.send.icon.setColorFilter(deactivatedIconColor, PorterDuff.Mode.SRC_ATOP)
        vb.replay.icon.setColorFilter(deactivatedIconColor, PorterDuff.Mode.SRC_ATOP)

        // desaturate and shift the brightness for the disabled text color
        val hsv = FloatArray(3)
        Color.colorToHSV(green, hsv)
        hsv[1] *= 0.2f
        hsv[2] = hsv[2] + if (hsv[2] >= 0.2f) -0.2f else 0.2f

        val deactivatedTextColor = Color.HSVToColor(hsv)

        vb.send.text.setTextColor(deactivatedTextColor)
        vb.replay.text.setTextColor(deactivatedTextColor)
    }

    private fun enableButtons() {
        val normal = requireContext().getColorCompat(R.color.message_recording_text)

        // Clearing the filters removes the SRC_ATOP tint that disableButtons applied.
        vb.send.icon.clearColorFilter()
        vb.send.text.setTextColor(normal)
        vb.replay.icon.clearColorFilter()
        vb.replay.text.setTextColor(normal)
    }

    /**
     * Returns whether the block was queued on the main looper.
     */
    internal fun runOnUiThread(block: () -> Unit) = handler.post(block)

    companion object {

        const val TAG = "MessageRecordingFrg"

        // The subject and chooser title come from string resources, and the text and attachment
        // are passed through unchanged.
        fun createEmailChooser(
            ctx: Context, to: Array<String>, text: CharSequence, attachmentUri: Uri
        ): Intent {
            val subject = ctx.getString(R.string.message_recording_publish_subject)
            return Intent.createChooser(
                Intents.email(
                    text,
                    to,
                    subject = subject,
                    attachment = attachmentUri
                ), ctx.getString(R.string.email_send)
            )
        }
    }

    /**
     * The application context goes to the compressor, while the listener receives this fragment.
     * The external flag picks the two-argument StorageConfiguration; the default, which the only
     * caller here uses, passes false as a third argument. Compression uses VERY_LOW quality with
     * the minimum bitrate check on.
     */
    private fun processVideo(srcUri: Uri, dstFileName: String, external: Boolean = false){
        val context = requireContext().applicationContext
        GlobalScope.launch {
            VideoCompressor.start(
                context,
                listOf<Uri>(srcUri),
                true,
                if(external) StorageConfiguration(
                    dstFileName,
                    Environment.DIRECTORY_MOVIES
                ) else StorageConfiguration(
                    dstFileName,
                    Environment.DIRECTORY_MOVIES,
                    false,
                ),
                Configuration(
                    quality = VideoQuality.VERY_LOW,
                    isMinBitrateCheckEnabled = true,
                ),
                VideoCompressionListener(this@MessageRecordingFragment)
            )
        }
    }

    /**
     * Typed view over a Bundle: each property is read and written through bundle.delegate with a
     * null default, so unset keys read as null.
     */
    class Arguments(val bundle: Bundle = Bundle()) {
        var title: String? by bundle.delegate(null)
        var question: String? by bundle.delegate(null)
        var receiverEmail: String? by bundle.delegate(null)
    }
}
