/*
 * Resolves a color resource to an ARGB int on any API level through ContextCompat.
 */
package com.calravel.commons.extension.androidx.core

import android.content.Context
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

fun Context.getColorCompat(@ColorRes id: Int): Int = ContextCompat.getColor(this, id)
