/*
 * Robolectric tests that start the app through AppDriver and read the navigation drawer's rows to
 * see which screen is selected and where the now-playing button shows. Each test starts the app
 * again, then compares a menu() summary such as "Live*!, On Demand" after taps or direct calls
 * into MenuFragment and the audio service.
 */
package com.calravel

import android.view.View
import android.widget.ExpandableListView
import android.widget.TextView
import com.calravel.news.NewsFragment
import com.calravel.pma.feature.main.view.MainActivity
import com.calravel.pma.feature.main.view.MenuFragment
import com.calravel.pma.feature.main.view.live.LiveFragment
import com.calravel.pma.feature.main.view.ondemand.OnDemandFragment
import com.calravel.pma.feature.messagerecording.view.MessageRecordingFragment
import com.calravel.rbm.data.Segment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private lateinit var main: MainActivity

    /**
     * The fragment currently in the main content container.
     */
    private fun content() = main.supportFragmentManager.findFragmentById(R.id.content)

    // menu rows: title, "*" when marked selected, "!" when the now-playing button shows
    private fun menu(): String {
        // Only child views that are laid out are read, not every adapter item.
        val list = main.supportFragmentManager.findFragmentById(R.id.drawer_menu)!!.view as ExpandableListView
        return (0 until list.childCount).map { list.getChildAt(it) }.mapNotNull { row ->
            val title = row.findViewById<TextView>(R.id.title) ?: return@mapNotNull null
            // Rows without a title view are skipped. Selection is read from the title's text
            // colour, so the selected colour must differ from the normal one.
            title.text.toString() +
                (if (title.currentTextColor == main.getColor(R.color.menu_selected_text_color)) "*" else "") +
                (if (row.findViewById<View>(R.id.nowPlayingButton).visibility == View.VISIBLE) "!" else "")
        }.joinToString()
    }

    @Test
    fun startShowsLiveTabAndTheMenuSwitchesScreens() {
        AppDriver.start()
        main = AppDriver.activity as MainActivity
        assertTrue(content() is LiveFragment)
        // Each text also serves as the assertion message, so a failure names the missing text.
        for (text in listOf("KAWC 88.9", "KAWC News", "Press play to start KAWC 88.9")) assertNotNull(text, AppDriver.find(text))
        // At start only Live is marked, and no row shows the now-playing button.
        assertEquals("Live*, On Demand, News, Send a Message", menu())
        for ((item, screen) in listOf("On Demand" to OnDemandFragment::class, "News" to NewsFragment::class,
                "Send a Message" to MessageRecordingFragment::class, "Live" to LiveFragment::class)) {
            // The menu is opened before each item tap, because find only sees views that are
            // shown.
            AppDriver.tap("Open menu")
            AppDriver.tap(item)
            assertTrue(item, screen.isInstance(content()))
            assertTrue(menu(), menu().contains("$item*"))
            if (item == "News") assertNotNull(AppDriver.find("Lettuce season starts early"))
        }
        // The loop ends on Live, and exactly one row must still be marked.
        assertEquals(1, menu().count { it == '*' })
    }

    @Test
    fun nowPlayingButtonShowsOnThePlayingSource() {
        AppDriver.start()
        main = AppDriver.activity as MainActivity
        // Playing the live stream adds "!" to Live, which stays selected.
        AppDriver.tap("Play")
        assertEquals("Live*!, On Demand, News, Send a Message", menu())
        AppDriver.tap("Open menu")
        AppDriver.tap("Now playing")
        assertNotNull(AppDriver.find("Pause"))

        // Called directly: a segment flagged newsFeed moves the button to News, and a plain
        // segment moves it to On Demand.
        MenuFragment.updateNowPlayingOnDemand(Segment().apply { newsFeed = true })
        // A single settle round runs the posted menu update before the rows are read.
        AppDriver.settle(1)
        assertEquals("Live*, On Demand, News!, Send a Message", menu())
        MenuFragment.updateNowPlayingOnDemand(Segment())
        AppDriver.settle(1)
        assertEquals("Live*, On Demand!, News, Send a Message", menu())
        // Stopping playback removes the button from every row.
        App.getAudioService().stop()
        AppDriver.settle(1)
        assertEquals("Live*, On Demand, News, Send a Message", menu())
    }
}
