/*
 * Checks the expanded menu adapter: the child types reported as the selected screen changes, keys
 * that carry an "@" suffix, which items may show what is playing, and hiding items. The adapter is
 * built on the app context, and each call to selectedItem or hide changes what later calls return.
 */
package com.calravel.pma.feature.main.view

import com.calravel.App
import com.calravel.news.NewsFragment
import com.calravel.pma.app.navigation.MenuItem
import com.calravel.pma.feature.main.view.MenuFragment.PlayingSource
import com.calravel.pma.feature.main.view.live.LiveFragment
import com.calravel.pma.feature.main.view.ondemand.OnDemandFragment
import com.calravel.pma.feature.messagerecording.view.MessageRecordingFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExpandedMenuAdapterTest {
    @Test
    fun selectionByKeyQualifiedKeysAndHiding() {
        val menu = ExpandedMenuAdapter(App.ctx())
        menu.selectedItem(MessageRecordingFragment::class.java.name)
        // Each pair is (group, child). With the message-recording screen selected, only the first
        // child of group 1 reports type 3.
        assertEquals(listOf(0, 0, 0, 3), listOf(0 to 0, 0 to 1, 0 to 2, 1 to 0).map { menu.getChildType(it.first, it.second) })
        menu.selectedItem(NewsFragment::class.java.name)
        // Selecting the news screen changes the third main row to type 1 and the group-1 row to
        // type 2.
        assertEquals(listOf(0, 0, 1, 2), listOf(0 to 0, 0 to 1, 0 to 2, 1 to 0).map { menu.getChildType(it.first, it.second) })

        val live = LiveFragment::class.java.name
        // The key drops the "@586" suffix, but the item still keeps the suffix.
        val qualified = MenuItem("$live@586", 0, 0)
        assertEquals(live, qualified.key)
        // Brings the adapter's companion into scope so its canDisplayNowPlaying extension can be
        // called on menu items.
        with(ExpandedMenuAdapter) {
            assertTrue(MenuItem(live, 0, 0).canDisplayNowPlaying(PlayingSource.LIVE))
            // A station-qualified live item does not show live playback, and a plain live item
            // does not show news playback.
            assertFalse(qualified.canDisplayNowPlaying(PlayingSource.LIVE))
            assertFalse(MenuItem(live, 0, 0).canDisplayNowPlaying(PlayingSource.NEWS))
        }

        menu.hide(OnDemandFragment::class.java.name)
        menu.hide(MessageRecordingFragment::class.java.name) // only main items hide
        assertEquals(listOf(live, NewsFragment::class.java.name, MessageRecordingFragment::class.java.name),
            listOf(0 to 0, 0 to 1, 1 to 0).map { menu.getChild(it.first, it.second).key })
        // After the hide, group 0 holds only the live and news rows.
        assertEquals(2, menu.getChildrenCount(0))
    }
}
