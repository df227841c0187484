package com.calravel.pma.feature.main.view.ondemand

import com.calravel.rbm.data.Segment

// Orders segments by their position in the program
internal object SegmentPositionOrder : (Segment?, Segment?) -> Int {
    /**
     * Same order as ProgramDetailsActivity.compareByPosition, in the form of a Kotlin comparison
     * function.
     */
    override fun invoke(segment: Segment?, other: Segment?): Int =
        ProgramDetailsActivity.compareByPosition(segment, other)
}
