/*
 * Base view model that publishes navigation requests as read-only LiveData for the view to observe
 * and run.
 */
package com.calravel.pma.common.arch.presenter

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.calravel.pma.app.navigation.NavigationRequest

open class BaseViewModel : ViewModel() {

    private val navigationRequests = MutableLiveData<NavigationRequest>()

    val navigation: LiveData<NavigationRequest> = navigationRequests

    protected fun navigate(request: NavigationRequest) {
        // Sets the value directly, so call on the main thread; observers get only the latest
        // request.
        navigationRequests.value = request
    }
}
