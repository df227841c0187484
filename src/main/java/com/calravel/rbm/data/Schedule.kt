package com.calravel.rbm.data

import java.util.Date

class Schedule {
    var title: String? = null
    var startTime: String = "00:00"
    var date: Date? = null
}
