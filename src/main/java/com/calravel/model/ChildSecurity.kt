package com.calravel.model

import android.content.Context

/** Child-security state of the content on screen (a kids show); nothing here acts on it. */
class ChildSecurity(context: Context) {
    fun check(enable: Boolean) {
    }
}
