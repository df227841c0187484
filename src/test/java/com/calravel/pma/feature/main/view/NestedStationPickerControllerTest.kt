/*
 * Drives the live tab's station picker. A station with no child streams is selected at once, while
 * a station with children opens a popup that picks a stream, marks the current choice by colour
 * and can also choose the parent itself.
 */
package com.calravel.pma.feature.main.view

import android.widget.TextView
import com.calravel.App
import com.calravel.AppDriver
import com.calravel.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NestedStationPickerControllerTest {
    private fun shows(text: String) = AppDriver.find(text) != null

    /**
     * Reads the colour of the text view inside the row that shows the given text.
     */
    private fun color(row: String) = AppDriver.find(row)!!.findViewById<TextView>(R.id.textView).currentTextColor

    @Test
    fun tabsSelectStationsAndPopupPicksChildStream() {
        AppDriver.start()
        AppDriver.tap("KAWC News") // no child streams: selected at once
        assertTrue(shows("Headlines") && !shows("Select a stream"))
        AppDriver.tap("KAWC 88.9")
        // The popup opens before any selection, so the parent's layouts do not show yet.
        assertTrue(shows("Select a stream") && !shows("Local News"))
        AppDriver.tap("KAWC Jazz")
        assertEquals("KAWC Jazz", App.ctx().model().liveSelectedStation!!.name)
        assertTrue(shows("Press play to start KAWC Jazz") && !shows("Headlines"))
        // The parent's tab stays selected while one of its child streams plays.
        assertTrue(AppDriver.find("KAWC 88.9")!!.isSelected)
        AppDriver.tap("KAWC 88.9")
        // Colours are resolved through the app context so that they compare with the text colours
        // as read; the child row is black and the parent row red.
        assertEquals(listOf(R.color.black, R.color.red).map(App.ctx()::getColor), listOf(color("KAWC Jazz"), color("KAWC 88.9"))) // current one marked
        // Choosing the parent from the popup selects it, and its own layouts appear.
        AppDriver.tap("KAWC 88.9")
        assertTrue(shows("Local News"))
    }
}
