/*
 * Screen size classes, from small up to extra large.
 */
package com.calravel.model

enum class ScreenSize {
    SMALL, MEDIUM, LARGE, XLARGE
}
