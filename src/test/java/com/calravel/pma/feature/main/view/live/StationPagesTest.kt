/*
 * Checks how station pages are built from layout XML. It covers which page kind the group adapter
 * picks for each station and how layout types map to row view types and holders. It also covers
 * how HTML rows load and size themselves, and how feed tiles show items, placeholders and sponsor
 * ads and open a segment. Test stations are deserialized from small XML snippets with XmlSerDes
 * and reuse feed URLs from station 586, which @Before reads from the app's model after the app has
 * started.
 */
package com.calravel.pma.feature.main.view.live

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calravel.App
import com.calravel.AppDriver
import com.calravel.R
import com.calravel.commons.serialization.XmlSerDes
import com.calravel.model.entity.StationGroup
import com.calravel.pma.feature.main.view.NewsRiverPageView
import com.calravel.pma.feature.main.view.SegmentDetailsActivity
import com.calravel.pma.feature.main.view.live.CurrentBadStationGroupAdapter.StationViewType
import com.calravel.rbm.data.Station
import com.calravel.rbm.data.StationLayout
import com.nostra13.universalimageloader.core.ImageLoader
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class StationPagesTest {
    /**
     * Station 586 from the app's model, set in start() before each test; feed() and the feed tile
     * test read its layouts.
     */
    private lateinit var home: Station

    /**
     * Throws NoSuchElementException if home has no layout of that type.
     */
    private fun feed(type: String) = home.stationLayouts.first { it.layoutType == type }.feedUrl

    /**
     * Builds one station-layout element; more is spliced in as raw child elements.
     */
    private fun layout(type: String, more: String = "") = "<station-layout><layout-type>$type</layout-type>$more</station-layout>"

    /**
     * A station with the given id, the name "S" followed by the id, and the layouts joined in
     * order; with no layouts the list element is empty.
     */
    private fun station(id: Int, vararg layouts: String) = XmlSerDes.deserialize(
        "<station><id>$id</id><name>S$id</name><station-layouts>${layouts.joinToString("")}</station-layouts></station>", Station::class.java)

    private fun pages(vararg stations: Station) = CurrentBadStationGroupAdapter(AppDriver.activity!!, StationGroup(stations.toList()))

    /**
     * Direct children only, in child order.
     */
    private fun rows(v: ViewGroup) = (0 until v.childCount).map(v::getChildAt)

    @Before
    fun start() {
        AppDriver.start()
        home = App.ctx().model().getStation(586)!!
    }

    @Test
    fun groupAdapterMakesOnePageKindPerStation() {
        val river = station(2, layout("RSS", "<news-river>true</news-river><feed-url>${feed("RSS")}</feed-url>"))
        // Expected: no layouts or a plain layout list gives LIST_OF_LAYOUTS, an RSS layout flagged
        // as news river gives NEWS_RIVER, and a lone grid-style PBS schedule gives
        // SINGLE_PBS_SCHEDULE_GRID.
        val adapter = pages(station(1), river, station(3, layout("PBS Schedule", "<display-style>grid</display-style>")), home)
        assertEquals(listOf(StationViewType.LIST_OF_LAYOUTS, StationViewType.NEWS_RIVER, StationViewType.SINGLE_PBS_SCHEDULE_GRID, StationViewType.LIST_OF_LAYOUTS).map { it.ordinal },
            (0..3).map(adapter::getItemViewType))
        // A page's item id is its station's id.
        assertEquals(586L, adapter.getItemId(3))
        val parent = FrameLayout(AppDriver.activity)
        val page = adapter.getView(3, null, parent) as RecyclerView
        val rows = page.adapter
        // Passing the page back as convertView keeps its rows adapter; after clear(3) a new one is
        // made, so clear drops the adapter kept for that position.
        assertSame(rows, (adapter.getView(3, page, parent) as RecyclerView).adapter)
        adapter.clear(3)
        assertNotSame(rows, (adapter.getView(3, page, parent) as RecyclerView).adapter)
        val riverPage = adapter.getView(1, null, parent) as NewsRiverPageView
        // The river page fills from the feed once background work settles, with 5 items.
        AppDriver.settle(10)
        assertEquals(5, riverPage.adapter!!.itemCount)
    }

    @Test
    fun viewTypesMapLayoutsToHolders() {
        // Builds a layout with the given type and display style and returns ViewType.of's choice:
        // an unknown playlist style gives PLAYLIST_SMALL, and an unknown type throws.
        fun of(type: String, style: String = "") = ViewType.of(XmlSerDes.deserialize(layout(type, "<display-style>$style</display-style>"), StationLayout::class.java))
        assertEquals(listOf(ViewType.PLAYLIST_CENTERED, ViewType.PLAYLIST_SMALL, ViewType.PBS_SCHEDULE, ViewType.HTML),
            listOf(of("Playlist", "centeredPlaylist"), of("Playlist", "odd"), of("PBS Schedule"), of("HTML")))
        assertThrows(RuntimeException::class.java) { of("Bogus") }
        val holder = ViewType.TITLE.createHolder(FrameLayout(AppDriver.activity), HolderContext(home))
        // The TITLE row shows the headerTitle of home's first layout that has one.
        holder.bind(ListItem(home.stationLayouts.first { it.headerTitle != null }))
        assertEquals("On Air", (holder.itemView as TextView).text.toString())
    }

    @Test
    fun htmlRowsLoadPageOrImageAndTakeTheirHeight() {
        val html = feed("HTML")
        // Three HTML rows: a titled page, a row whose feed URL is an image, and a page with a 16:9
        // section shape.
        val page = pages(station(5, layout("HTML", "<header-title>About</header-title><feed-url>$html</feed-url>"),
            layout("HTML", "<position>2</position><feed-url>${home.channelLogo}</feed-url>"),
            layout("HTML", "<position>3</position><feed-url>$html</feed-url><section-width>16</section-width><section-height>9</section-height>")))
            .getView(0, null, FrameLayout(AppDriver.activity)) as RecyclerView
        // An exact 320x480 measure and layout pass gives every row its size.
        page.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY))
        page.layout(0, 0, 320, 480)
        val webs = rows(page).filterIsInstance<WebView>()
        // The image row loads no URL; its image is loaded as HTML data, as the assertion below
        // checks.
        assertEquals(listOf(html, null, html), webs.map { shadowOf(it).lastLoadedUrl })
        assertNotNull(shadowOf(webs[0]).getJavascriptInterface("PmaAndroidPlayer"))
        assertTrue(shadowOf(webs[1]).lastLoadDataWithBaseURL.data.contains("<img src=\"${home.channelLogo}\""))
        assertEquals(180, webs[2].measuredHeight) // 320 * 9 / 16
        // The first row has no section shape, so it takes the height the other rows leave.
        assertEquals(480 - rows(page).filter { it !== webs[0] }.sumOf { it.measuredHeight }, webs[0].measuredHeight) // what is left
        // measured again outside a layout pass (as while scrolling), the cell keeps the height it was given
        val given = webs[0].measuredHeight
        page.layoutManager!!.measureChildWithMargins(webs[0], 0, 0)
        assertEquals(given, webs[0].measuredHeight)
    }

    @Test
    fun feedTilesShowItemsAndAdsAndOpenTheirSegment() {
        // The station page's first row is itself a RecyclerView; its first nested RecyclerView is
        // the horizontal strip of feed tiles.
        val strip = rows(rows(AppDriver.activity!!.findViewById(R.id.station_group_view))[0] as RecyclerView).first { it is RecyclerView } as RecyclerView
        val grid = strip.adapter as RssGridAdapter
        val first = strip.getChildAt(0)
        assertEquals("Interview: the new college president", grid.getItem(0).title) // the selected item goes first
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.rss_play).visibility)
        assertEquals("Education", first.findViewById<TextView>(R.id.rss_category).text.toString())
        assertTrue(first.findViewById<ImageView>(R.id.rss_thumbnail).drawable is BitmapDrawable) // its thumbnail, loaded
        // an image that can't be had shows the placeholder closest to the layout's shape
        ImageLoader.getInstance().run { clearMemoryCache(); clearDiskCache(); denyNetworkDownloads(true) }
        grid.notifyItemChanged(0)
        AppDriver.settle(3)
        ImageLoader.getInstance().denyNetworkDownloads(false)
        // For this layout the closest shape is the 16:9 placeholder.
        assertEquals(R.drawable.no_image_16x9, shadowOf(strip.getChildAt(0).findViewById<ImageView>(R.id.rss_thumbnail).drawable).createdFromResId)
        // Scrolling to position 3 brings the tile at position 2 on screen; that tile is an ad.
        strip.scrollToPosition(3)
        AppDriver.settle(3)
        rows(strip).first { strip.getChildAdapterPosition(it) == 2 }.performClick()
        AppDriver.settle(3)
        // Showing the ad logs an impression and clicking it logs a click, in that order, under the
        // Metrics tag; the click's link opens outside the app.
        assertEquals(listOf("underwritingImpression", "underwritingClick"), ShadowLog.getLogsForTag("Metrics").map { it.msg.substringBefore(':') }.filter { it.startsWith("underwriting") })
        assertEquals("https://example.com/hardware", AppDriver.outside.single().dataString)
        // Filtering by the category "Politics" leaves a single tile.
        grid.filter.filter("Politics")
        AppDriver.settle(3)
        assertEquals(1, grid.itemCount)
        AppDriver.tap("KAWC News")
        // After opening the news station, the strip's adapter reports Int.MAX_VALUE items instead
        // of the feed's count.
        assertEquals(Int.MAX_VALUE, (rows(rows(AppDriver.activity!!.findViewById(R.id.station_group_view))[0] as RecyclerView).first { it is RecyclerView } as RecyclerView).adapter!!.itemCount)
        AppDriver.tap("Storm moves east")
        assertTrue(AppDriver.activity is SegmentDetailsActivity)
    }
}
