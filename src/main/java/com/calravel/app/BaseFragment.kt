/*
 * Base fragment that turns on options-menu participation for every instance. It exposes the
 * app-wide model and the host's support action bar, which is null when the host is not an
 * AppCompatActivity. It also provides an observer that passes navigation requests to the App's
 * router.
 */
package com.calravel.app

import androidx.annotation.LayoutRes
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.calravel.App
import com.calravel.model.Model
import com.calravel.pma.app.navigation.NavigationRequest

open class BaseFragment : Fragment {

    constructor() : super()

    constructor(@LayoutRes contentLayoutId: Int) : super(contentLayoutId)

    init {
        setHasOptionsMenu(true)
    }

    val model: Model
        get() = App.ctx().model()

    val actionBar: ActionBar?
        get() = (activity as? AppCompatActivity)?.supportActionBar

    val onNavigationRequest = Observer<NavigationRequest> { App.ctx().navigation.router.navigate(it) }
}
