/*
 * Callback taking a Segment; because it is a fun interface, a lambda can implement it.
 */
package com.calravel.component

import com.calravel.rbm.data.Segment

fun interface OnSegmentChangedListener {
    fun onSegmentChanged(segment: Segment)
}
