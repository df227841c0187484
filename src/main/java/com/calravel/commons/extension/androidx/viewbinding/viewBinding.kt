package com.calravel.commons.extension.androidx.viewbinding

import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

// Binds the fragment's current view on first access, again after the view is recreated
fun <T : ViewBinding> Fragment.viewBinding(bind: (View) -> T): ReadOnlyProperty<Fragment, T> =
    object : ReadOnlyProperty<Fragment, T> {
        private var binding: T? = null

        override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
            val view = thisRef.requireView()
            // Compared by identity: after the fragment's view is recreated, the old binding is
            // dropped. requireView throws outside the view's lifetime.
            return binding?.takeIf { it.root === view } ?: bind(view).also { binding = it }
        }
    }
