/*
 * Drives the draft grid view model one day at a time. A load sets showProgress at once; after
 * settling, the model exposes the date caption, the listings and isToday. The arrow clicks move
 * one day and reload, and a click on the caption opens the date picker at the current day. The
 * test also checks the layout types for station 14 and the error state for an unknown callsign.
 */
package com.calravel.pma.feature.pbs.tvss.ui.grid._refactoring

import com.calravel.App
import com.calravel.AppDriver
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PbsGridPresentationLayerDraftTest {
    @Test
    fun dayByDay() {
        AppDriver.start()
        val vm = PbsGridPresentationLayerDraft(14, "KAWC")
        fun titles() = vm.updateViews.value!!.searchFeedListingsByShortName("KAWCDT").map { it.title }
        vm.loadSchedule(DateTime(2024, 6, 2, 10, 0))
        // Progress is already true when loadSchedule returns, before any settle.
        assertTrue(vm.showProgress.value!!)
        AppDriver.settle(5)
        assertEquals("Sun Jun 2, 2024", vm.dateCaption.value)
        assertEquals(listOf("Overnight Classics", "Curious George", "Nature"), titles())
        assertFalse(vm.showProgress.value!! || vm.isToday)
        vm.onUserClickRightArrow()
        AppDriver.settle(5)
        assertEquals("Mon Jun 3, 2024" to 8, vm.dateCaption.value to titles().size)
        vm.onUserClickDateCaption()
        assertEquals(3, vm.showDatePicker.value!!.dayOfMonth)
        // Two left clicks step back two days from the caption shown, and one settle is enough for
        // both.
        vm.onUserClickLeftArrow()
        vm.onUserClickLeftArrow()
        AppDriver.settle(5)
        assertEquals("Sat Jun 1, 2024", vm.dateCaption.value)
        vm.loadSchedule(DateTime.now())
        AppDriver.settle(5)
        assertTrue(vm.isToday)
        val station = App.ctx()!!.model().getStation(14)!!
        assertEquals(listOf("RSS", "RSS", "Favorite", "Underwriting", "PBS Schedule"), vm.getStationLayouts(station).map { it.layoutType })
        val bad = PbsGridPresentationLayerDraft(14, "NOPE")
        bad.loadSchedule()
        AppDriver.settle(5)
        // The error event carries Unit as its value, and progress is switched off when the load
        // fails.
        assertEquals(Unit to false, bad.showErrorMsg.value to bad.showProgress.value)
    }
}
