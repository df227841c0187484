/*
 * Asks accessibility services to move their focus to this view, so a screen reader, for example,
 * announces it.
 */
package com.calravel.commons.extension.android.view

import android.view.View
import android.view.accessibility.AccessibilityNodeInfo

fun View.accessibilityFocus() {
    performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null)
}
