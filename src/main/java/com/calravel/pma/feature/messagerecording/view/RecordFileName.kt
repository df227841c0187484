package com.calravel.pma.feature.messagerecording.view

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

// File name of a recording: the prefix made file-safe, then the time
internal fun adjustRecordFileName(prefix: String, dateTime: LocalDateTime): String =
    prefix.replace(Regex("\\W+"), "_").take(32) + "_" + dateTime.format(DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss"))
