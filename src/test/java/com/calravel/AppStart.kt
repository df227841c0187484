package com.calravel

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.TextView
import com.calravel.activity.InitialActivity
import com.calravel.stubs.StubServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The app's start command (see README): starts the stand-in server, launches InitialActivity with the manifest's App,
 * follows the activities it opens, taps what `-Dtaps="text;text"` names and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    private var activity: Activity? = null
    private var toast: String? = null

    @Test
    fun start() {
        StubServer.start()
        activity = Robolectric.buildActivity(InitialActivity::class.java).setup().get()
        settle()
        for (tap in System.getProperty("taps", "").split(';').map { it.trim() }.filter { it.isNotEmpty() }) {
            println("\n> tap \"$tap\"")
            val view = roots().firstNotNullOfOrNull { find(it, tap) }
            if (view == null) println("  nothing shows \"$tap\"") else click(view)
            settle()
        }
    }

    private fun roots(): List<View> = listOfNotNull(
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView,
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.takeIf { it.isShowing }?.contentView,
        activity?.window?.decorView
    )

    /** Runs the main looper while background work finishes and opens each activity the app starts. */
    private fun settle() {
        repeat(40) {
            shadowOf(Looper.getMainLooper()).idle()
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            if (next != null) open(next)
            Thread.sleep(50)
        }
        ShadowToast.getTextOfLatestToast()?.takeIf { it != toast }?.let { toast = it; println("toast: $it") }
        val current = activity ?: return
        println("screen: ${current.javaClass.simpleName}")
        roots().forEach { print(it, 1) }
    }

    private fun open(intent: Intent) {
        val name = intent.component?.className
        if (name == null) {
            println("intent to another app: ${intent.action} ${intent.data ?: ""} ${intent.extras?.keySet() ?: ""}")
            return
        }
        @Suppress("UNCHECKED_CAST")
        activity = Robolectric.buildActivity(Class.forName(name) as Class<Activity>, intent).setup().get()
    }

    private fun label(v: View): String? = when (v) {
        is TextView -> v.text?.toString()?.takeIf { it.isNotBlank() }
        is WebView -> v.url
        else -> null
    } ?: v.contentDescription?.toString()

    private fun print(v: View, depth: Int) {
        if (!v.isShown) return
        val label = label(v)
        if (label != null || v !is ViewGroup) println("  ".repeat(depth) + v.javaClass.simpleName + (label?.let { " \"$it\"" } ?: ""))
        if (v is ViewGroup) for (i in 0 until v.childCount) print(v.getChildAt(i), if (label != null) depth + 1 else depth)
    }

    private fun find(v: View, text: String): View? {
        if (!v.isShown) return null
        if (label(v) == text) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), text)?.let { return it }
        return null
    }

    private fun click(view: View) {
        var child = view
        var parent = view.parent
        while (parent is View) {
            if (parent is AdapterView<*>) {
                val position = parent.getPositionForView(child)
                parent.performItemClick(child, position, parent.getItemIdAtPosition(position))
                return
            }
            child = parent
            parent = parent.parent
        }
        var target: View? = view
        while (target != null && !target.isClickable) target = target.parent as? View
        (target ?: view).performClick()
    }
}
