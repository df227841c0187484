/*
 * Passes parcelable arguments from a fragment to its view models under one fixed key.
 */
package com.calravel.pma.feature.main.presenter

import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.Fragment
import androidx.lifecycle.SavedStateHandle
import javax.inject.Inject

// The fragment's arguments are the default state of its view models' SavedStateHandle
class ArgumentsProvider<T : Parcelable> @Inject constructor(
    private val handle: SavedStateHandle
) : WithProvidedArguments<T> {

    /**
     * Throws when putViewModelArguments was never called on the fragment.
     */
    override val arguments: T
        get() = handle.get<T>(KEY)!!

    companion object {
        private const val KEY = "com.calravel.VIEW_MODEL_ARGUMENTS"

        @JvmStatic
        fun putViewModelArguments(fragment: Fragment, arguments: Parcelable) {
            // Keeps any existing arguments and adds or replaces only this key.
            fragment.arguments = (fragment.arguments ?: Bundle()).apply { putParcelable(KEY, arguments) }
        }
    }
}
