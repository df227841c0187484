/*
 * Tests the On Demand screen's program list: search, sorting, switching from grid to an
 * alphabetical list with section headers, jumping with the side index, opening a show, and the
 * column count on a narrow screen. search() is internal so other tests in this package can type
 * into whatever SearchView the current activity shows.
 */
package com.calravel.pma.feature.main.view.ondemand

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calravel.AppDriver
import com.calravel.R
import com.calravel.pma.feature.pbs.mm.ui.ShowActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Types [text] into the search field of the screen's action bar. */
internal fun search(text: String) {
    // Depth-first search returning the first SearchView in the tree, or null if there is none.
    fun find(v: View): SearchView? = v as? SearchView
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
    // Expands the collapsed search action when a view labeled Search is on screen; otherwise the
    // field is taken to be open already.
    if (AppDriver.find("Search") != null) AppDriver.tap("Search")
    // With submit false only the text changes, so the screen must filter as the text changes.
    find(AppDriver.activity!!.window.decorView)!!.setQuery(text, false)
    AppDriver.settle()
}

@RunWith(RobolectricTestRunner::class)
class OnDemandFragmentTest {
    private fun <T : View> view(id: Int) = AppDriver.activity!!.findViewById<T>(id)

    /**
     * Only attached children are read, so these are the titles of the tiles on screen.
     */
    private fun grid() = view<RecyclerView>(R.id.news_grid).let { g ->
        (0 until g.childCount).map { g.getChildAt(it).findViewById<TextView>(R.id.program_title).text.toString() }
    }

    private fun list() = view<ListView>(R.id.list).let { l -> (0 until l.childCount).map { (l.getChildAt(it) as TextView).text.toString() } }

    @Test
    fun listsSearchesSortsAndIndexesTheStationsPrograms() {
        AppDriver.start()
        AppDriver.tap("Open menu")
        AppDriver.tap("On Demand")
        assertEquals(listOf("Arizona Spotlight", "Nature", "Curious George"), grid())
        // "na" matches Arizona Spotlight and Nature regardless of case, but not Curious George.
        search("na")
        assertEquals(listOf("Arizona Spotlight", "Nature"), grid())
        search("")
        AppDriver.tap("Collapse")
        for (tap in listOf("More options", "Sort", "All")) AppDriver.tap(tap)
        // The All sort adds Network Archive, which the default view left out, and orders titles
        // alphabetically.
        assertEquals(listOf("Arizona Spotlight", "Curious George", "Nature", "Network Archive"), grid())
        AppDriver.tap("More options")
        AppDriver.tap("Grid or list")
        // In list mode each first letter becomes a header row ahead of its programs.
        assertEquals(listOf("A", "Arizona Spotlight", "C", "Curious George", "N", "Nature", "Network Archive"), list())
        val index = view<LinearLayout>(R.id.side_index)
        assertTrue(index.isShown)
        // The y value is the middle of slot 14 of 27 equal slots; the assertion below expects that
        // slot to be N.
        val n = index.height / 27f * 14.5f
        index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, n, 0))
        // "N" is a header: the list selects its first program
        assertEquals(5, view<ListView>(R.id.list).selectedItemPosition)
        AppDriver.tap("Nature")
        assertEquals(ShowActivity::class.java, AppDriver.activity!!.javaClass)
    }

    @Test
    @Config(qualifiers = "w120dp")
    fun gridNarrowerThanOneBoxKeepsOneColumn() {
        AppDriver.start()
        AppDriver.tap("Open menu")
        AppDriver.tap("On Demand")
        assertEquals(1, (view<RecyclerView>(R.id.news_grid).layoutManager as GridLayoutManager).spanCount)
    }
}
