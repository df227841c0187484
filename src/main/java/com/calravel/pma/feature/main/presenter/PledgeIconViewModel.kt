/*
 * Exposes the pledge icon color, read once from resources at creation and never changed here.
 */
package com.calravel.pma.feature.main.presenter

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.calravel.App
import com.calravel.R

class PledgeIconViewModel : ViewModel() {
    val pledgeIconColorUpdates: LiveData<Int> = MutableLiveData(App.ctx().getColor(R.color.live_pledge_icon))
}
