package com.calravel.model

import android.content.Context

/** Whether the content on screen is for kids (screens then turn their child-security check off). */
class ChildSecurity(context: Context) {
    var isKidsContent = false
        private set

    fun check(enable: Boolean) {
        isKidsContent = enable
    }
}
