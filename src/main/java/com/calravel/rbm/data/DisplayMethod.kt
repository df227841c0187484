/*
 * Three values; Segment keeps one, settable and possibly null.
 */
package com.calravel.rbm.data

enum class DisplayMethod {
    IN_APP_DESCRIPTION, IN_BROWSER_LINK, IN_NEWS_RIVER_LINK
}
