/*
 * Tests the message recording screen: permission requests, recording and replaying audio with its
 * pulsing animation, mailing the recording, capturing or picking a video that is compressed before
 * mailing, and the cases with no microphone or a denied permission. Intents that leave the app
 * collect in AppDriver.outside; sent() pops the last one and unwraps the intent inside it. Camera
 * and gallery results are fed back with receiveResult, using the request taken from that list.
 */
package com.calravel.pma.feature.messagerecording.view

import android.Manifest.permission.READ_MEDIA_VIDEO
import android.Manifest.permission.RECORD_AUDIO
import android.app.Activity.RESULT_OK
import android.app.ProgressDialog
import android.content.Intent
import android.content.Intent.EXTRA_INTENT
import android.content.pm.PackageManager
import android.graphics.Canvas
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import androidx.core.content.FileProvider
import com.calravel.AppDriver
import com.calravel.R
import com.calravel.pma.feature.main.view.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLegacyCanvas
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MessageRecordingFragmentTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun forgetFileRoots() = (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

    /**
     * Whether the device has a microphone and which permissions are granted must be set before the
     * app starts, so the screen sees them when it opens.
     */
    private fun open(microphone: Boolean = true, vararg granted: String) {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_MICROPHONE, microphone)
        shadowOf(app).grantPermissions(*granted)
        AppDriver.start()
        AppDriver.tap("Open menu")
        AppDriver.tap("Send a Message")
    }

    // answers the permission dialog
    private fun answer(grant: Int): List<String> {
        val request = shadowOf(AppDriver.activity).lastRequestedPermission
        AppDriver.activity!!.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { grant })
        AppDriver.settle()
        return request.requestedPermissions.toList()
    }

    private fun switch(id: Int) = AppDriver.activity!!.findViewById<View>(id).isActivated

    /**
     * Null when nothing has left the app.
     */
    private fun sent(): Intent? = AppDriver.outside.removeLastOrNull()?.getParcelableExtra(EXTRA_INTENT)

    @Test
    fun recordsReplaysAndSendsAudio() {
        open()
        // With nothing granted, both audio and video permissions are requested, in that order.
        assertEquals(listOf(RECORD_AUDIO, READ_MEDIA_VIDEO), answer(PackageManager.PERMISSION_GRANTED))
        assertTrue(switch(R.id.audio_record_mode_switch))
        // Send and Replay with nothing recorded send nothing.
        AppDriver.tap("Send")
        AppDriver.tap("Replay")
        assertEquals(null, sent())

        val top = AppDriver.activity!!.findViewById<AnimationView>(R.id.top)
        AppDriver.find("Record")!!.performClick()
        assertTrue(switch(R.id.rec_iv) && top.animator.isStarted)
        // 500 ms into the animation, the drawn circle has radius 100.
        top.animator.currentPlayTime = 500
        val canvas = Canvas()
        (top.parent as View).draw(canvas)
        assertEquals(100f, Shadow.extract<ShadowLegacyCanvas>(canvas).getDrawnCircle(0).radius)
        // Hiding the view resets the radius to 0 and stops the animator.
        top.visibility = View.INVISIBLE
        assertEquals(0, top.radius)
        assertFalse(top.animator.isStarted)
        top.visibility = View.VISIBLE
        AppDriver.find("Record")!!.performClick()
        assertFalse(switch(R.id.rec_iv))
        assertTrue(top.animator.isStarted) // runs on to the end of its cycle

        AppDriver.tap("Replay")
        AppDriver.tap("Stop")
        AppDriver.tap("Send")
        val mail = sent()!!
        // The audio is attached as message.m4a, with the screen's default receiver and subject.
        assertEquals("message.m4a", mail.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.lastPathSegment)
        assertEquals(listOf("messages@kawc.org"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertEquals("Message from the app", mail.getStringExtra(Intent.EXTRA_SUBJECT))
    }

    @Test
    fun capturedOrPickedVideoIsCompressedAndMailed() {
        open(true, RECORD_AUDIO, READ_MEDIA_VIDEO)
        // Arguments replace the default title, question and receiver shown by the screen.
        val args = MessageRecordingFragment.Arguments().apply { title = "Talk back"; question = "Your view?"; receiverEmail = "desk@kawc.org" }
        (AppDriver.activity as MainActivity).show(MessageRecordingFragment::class.java.name, args.bundle)
        AppDriver.settle()
        listOf("Talk back", "Your view?").forEach { AppDriver.find(it)!! }
        AppDriver.tap("Video")
        assertTrue(switch(R.id.video_record_mode_switch) && !switch(R.id.audio_record_mode_switch))
        AppDriver.tap("Record")
        // A result whose data is not the camera's output URI is ignored.
        shadowOf(AppDriver.activity).receiveResult(AppDriver.outside.removeLast(), RESULT_OK, Intent().setData(Uri.parse("content://other/1")))
        AppDriver.settle()
        AppDriver.tap("Send")
        assertEquals(null, sent()) // not the camera's output: ignored
        AppDriver.tap("Record")
        val camera = AppDriver.outside.removeLast()
        // The camera request is capped at 60 seconds and 10 shl 20 = 10,485,760 bytes.
        assertEquals(60, camera.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0))
        assertEquals(10L shl 20, camera.getLongExtra(MediaStore.EXTRA_SIZE_LIMIT, 0))
        val output = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // Writes a clip to the output URI, as the camera would.
        app.contentResolver.openOutputStream(output)!!.use { it.write("camera clip".toByteArray()) }
        shadowOf(AppDriver.activity).receiveResult(camera, RESULT_OK, Intent().setData(output))
        AppDriver.settle()
        // Compression has finished at progress 100, and its dialog is closed.
        val dialog = ShadowDialog.getLatestDialog() as ProgressDialog
        assertFalse(dialog.isShowing)
        assertEquals(100, dialog.progress)
        AppDriver.tap("Send")
        assertMail("camera clip")
        AppDriver.tap("Record")
        val again = AppDriver.outside.removeLast()
        app.contentResolver.openOutputStream(again.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!)!!.use { it.write("second clip".toByteArray()) }
        // The clip is still found through the output URI given in the request.
        shadowOf(AppDriver.activity).receiveResult(again, RESULT_OK, null) // a camera that answers without an intent
        AppDriver.settle()
        AppDriver.tap("Send")
        assertMail("second clip")

        AppDriver.tap("Gallery")
        AppDriver.tap("Record")
        val pick = AppDriver.outside.removeLast()
        assertEquals("video/*", pick.getParcelableExtra<Intent>(EXTRA_INTENT)!!.type)
        val clip = File(app.cacheDir, "clip.mp4").apply { writeText("gallery clip") }
        shadowOf(AppDriver.activity).receiveResult(pick, RESULT_OK, Intent().setData(Uri.fromFile(clip)))
        AppDriver.settle()
        AppDriver.tap("Replay")
        // Replaying a picked video opens it as video/mp4.
        assertEquals("video/mp4", sent()!!.type)
        AppDriver.tap("Send")
        assertMail("gallery clip")
        AppDriver.tap("Record")
        // A file that does not exist, so compressing it fails.
        shadowOf(AppDriver.activity).receiveResult(AppDriver.outside.removeLast(), RESULT_OK, Intent().setData(Uri.fromFile(File(app.cacheDir, "gone.mp4"))))
        AppDriver.settle()
        assertFalse(ShadowDialog.getLatestDialog().isShowing) // the compression failed
    }

    /**
     * The last mail goes to the receiver from the arguments, carries the question as its text, and
     * attaches a stream whose content is the given clip.
     */
    private fun assertMail(video: String) {
        val mail = sent()!!
        assertEquals(listOf("desk@kawc.org"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertEquals("Your view?", mail.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals(video, app.contentResolver.openInputStream(mail.getParcelableExtra(Intent.EXTRA_STREAM)!!)!!.use { it.reader().readText() })
    }

    @Test
    fun deniedPermissionShowsMessage() {
        // Without a microphone a toast says so, and only the video permission is requested.
        open(false)
        assertEquals("This device has no microphone", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(READ_MEDIA_VIDEO), answer(PackageManager.PERMISSION_DENIED))
        assertEquals("Permission to record was not given", ShadowToast.getTextOfLatestToast())
        // When the permission is denied, the audio mode switch stays off.
        assertFalse(switch(R.id.audio_record_mode_switch))
    }
}
