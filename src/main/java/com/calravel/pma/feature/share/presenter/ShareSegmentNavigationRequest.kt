package com.calravel.pma.feature.share.presenter

import com.calravel.pma.app.navigation.AppNavigator
import com.calravel.pma.app.navigation.NavigationRequest
import com.calravel.pma.feature.share.view.ShareDialogHelper
import com.calravel.rbm.data.Segment

// Opens the share dialog of the segment over the navigator's activity
class ShareSegmentNavigationRequest(private val segment: Segment) : NavigationRequest {
    override fun navigate(navigator: AppNavigator) {
        // With no activity the helper shows nothing.
        ShareDialogHelper(navigator.activity, segment).showShareDialog()
    }
}
