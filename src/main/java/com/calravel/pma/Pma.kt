/*
 * Builds intents aimed at activities in the "com.publicmediaapps.kawc" package and passes one
 * Parcelable of launch arguments under a fixed key. Those arguments can be read back from an
 * Activity's intent or from a Fragment's arguments. On API 33 and later the readers use the
 * type-checked getParcelable; earlier versions use the deprecated one.
 */
package com.calravel.pma

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.calravel.commons.extension.android.os.toIntent
import kotlin.reflect.KClass

const val BUNDLE_KEY_LAUNCH_ARGS = "com.publicmediaapps.kawc.LAUNCH_ARGS"

fun Bundle.toPmaIntent(componentClass: KClass<out Activity>): Intent =
    toIntent("com.publicmediaapps.kawc", componentClass.java.name)


fun pmaIntent(
    componentClass: KClass<out Activity>,
    launchArgs: Parcelable? = null
) = Intent()
        .setClassName("com.publicmediaapps.kawc", componentClass.java.name)
        .apply {
            // A null launchArgs adds no extra, so getLaunchArgs later returns null.
            launchArgs?.let { putExtra(BUNDLE_KEY_LAUNCH_ARGS, it) }
        }

inline fun <reified T : Parcelable> Activity.getLaunchArgs(): T? =
    intent.extras?.getParcelableCompat(BUNDLE_KEY_LAUNCH_ARGS)

/**
 * Throws IllegalStateException when the intent has no extras or no value under the key.
 */
inline fun <reified T : Parcelable> Activity.requireLaunchArgs(): T =
    intent.extras?.getParcelableCompat<T>(BUNDLE_KEY_LAUNCH_ARGS)
        ?: error("Activity doesn't have any launching arguments")

inline fun <reified T> Bundle.getParcelableCompat(key: String): T? =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getParcelable(key, T::class.java)
    } else {
        @Suppress("DEPRECATION")
        getParcelable(key)
    }

var Fragment.launchArgs: Parcelable?
    get() =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments?.getParcelable(BUNDLE_KEY_LAUNCH_ARGS, Parcelable::class.java)
        } else {
            @Suppress("DEPRECATION")
            arguments?.getParcelable(BUNDLE_KEY_LAUNCH_ARGS)
        }
    set(data) {
        // Assigning replaces the whole arguments bundle, dropping any other arguments the fragment
        // had.
        arguments = bundleOfLaunchArgs(data)
    }

fun bundleOfLaunchArgs(data: Parcelable?): Bundle =
    bundleOf(BUNDLE_KEY_LAUNCH_ARGS to data)
