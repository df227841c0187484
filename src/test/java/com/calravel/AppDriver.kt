package com.calravel

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.MediaController
import android.widget.TextView
import com.calravel.activity.InitialActivity
import com.calravel.pma.feature.main.view.StreamPickerAdapter
import com.calravel.pma.feature.player.view.PlayerControlHelper
import com.calravel.stubs.StubServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

/** Drives the app as a user does: starts it on the stand-in server, lets background work finish, finds and taps views. */
object AppDriver {
    /**
     * The activity settle opened most recently.
     */
    var activity: Activity? = null
    /** Intents to other apps (no component), newest last. */
    val outside = mutableListOf<Intent>()

    fun start(intent: Intent? = null): Activity {
        StubServer.start()
        PlayerControlHelper.Enqueuer.setEnqueuedSegment(null) // static, left by a segment screen of an earlier test
        StreamPickerAdapter.getOnDemandInstance().selectedIndex = -1 // static, the On Demand tab of an earlier test
        // Every media source reports a 600 000 ms (ten-minute) duration and prepares without
        // delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(600_000, 0) }
        // Cleared so that intents from an earlier run do not show.
        outside.clear()
        activity = Robolectric.buildActivity(InitialActivity::class.java, intent).setup().get()
        settle()
        return activity!!
    }

    /** Runs the main looper (its clock too) and draws frames while background work finishes, and opens each activity the app starts. */
    fun settle(rounds: Int = 40) {
        repeat(rounds) {
            // Each round advances the looper clock 50 ms, so 40 rounds cover 2 s of app time. The
            // sleep gives background threads about as much real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // Drawing runs draw-time code; it waits until layout gives a width, since a 0-size
            // bitmap cannot be made.
            activity?.window?.decorView?.takeIf { it.width > 0 }?.let { it.draw(Canvas(Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888))) }
            // nextStartedActivity consumes the intent, so each started activity is opened once.
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.let { open(it) }
            Thread.sleep(50)
        }
    }

    private fun open(intent: Intent) {
        // An intent without a component goes to another app, so it is recorded, not opened.
        val name = intent.component?.className ?: return run { outside += intent }
        @Suppress("UNCHECKED_CAST")
        val created = Robolectric.buildActivity(Class.forName(name) as Class<Activity>, intent).create()
        // An activity that finishes in onCreate is not started (as on a device)
        activity = (if (created.get().isFinishing) created else created.start().postCreate(null).resume().visible()).get()
    }

    /**
     * Topmost first: dialog, popup, video controls, then the activity. find takes the first match,
     * so a view in a dialog wins over one behind it.
     */
    fun roots(): List<View> = listOfNotNull(
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView,
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.takeIf { it.isShowing }?.contentView
    ) + controls() + listOfNotNull(activity?.window?.decorView)

    /** The video's transport controls: a floating window of their own. */
    private fun controls() = WindowManagerGlobal.getInstance().windowViews.filter { it.findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0) is MediaController }

    /**
     * Blank text falls back to the content description; a WebView's label is its URL.
     */
    fun label(v: View): String? = when (v) {
        is TextView -> v.text?.toString()?.takeIf { it.isNotBlank() }
        is WebView -> v.url
        else -> null
    } ?: v.contentDescription?.toString()

    /** What the screen shows: the kinds and texts of the visible views. */
    fun screen(): String = StringBuilder().also { out -> roots().forEach { describe(it, 1, out) } }.toString()

    private fun describe(v: View, depth: Int, out: StringBuilder) {
        if (!v.isShown) return
        val label = label(v)
        // Unlabeled ViewGroups are not printed, and their children keep the same depth; other
        // unlabeled views print their class name.
        if (label != null || v !is ViewGroup) out.append("  ".repeat(depth)).append(v.javaClass.simpleName).append(label?.let { " \"$it\"" } ?: "").append('\n')
        if (v is ViewGroup) for (i in 0 until v.childCount) describe(v.getChildAt(i), if (label != null) depth + 1 else depth, out)
    }

    fun find(text: String): View? = roots().firstNotNullOfOrNull { find(it, text) }

    private fun find(v: View, text: String): View? {
        if (!v.isShown) return null
        // A view without a label matches its simple class name, e.g. "ImageView".
        if ((label(v) ?: v.javaClass.simpleName) == text) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), text)?.let { return it }
        return null
    }

    /** Taps the view showing [text] (an item of a list through its list, unless the view has its own listener), then settles. */
    fun tap(text: String) {
        val view = find(text) ?: throw AssertionError("nothing shows \"$text\"\n${screen()}")
        var child = view
        var parent = view.parent
        while (parent is View) {
            // Checks the found view's own listener, but clicks the list's direct child holding it.
            if (parent is AdapterView<*> && !view.hasOnClickListeners()) {
                val position = parent.getPositionForView(child)
                parent.performItemClick(child, position, parent.getItemIdAtPosition(position))
                // Returns here, so the view is not clicked a second time below.
                return settle()
            }
            child = parent
            parent = parent.parent
        }
        var target: View? = view
        // Climbs to the nearest clickable ancestor; if there is none, the view itself is clicked.
        while (target != null && !target.isClickable) target = target.parent as? View
        (target ?: view).performClick()
        settle()
    }
}
