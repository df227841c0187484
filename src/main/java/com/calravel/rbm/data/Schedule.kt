/*
 * A mutable title and a start time string that defaults to "00:00".
 */
package com.calravel.rbm.data

class Schedule {
    var title: String? = null
    var startTime: String = "00:00"
}
