/*
 * Backs a segment details screen whose arguments come from an injected provider through interface
 * delegation. It reads the segment once at construction, evaluates share-menu availability at that
 * moment, and maps a share click to a navigation request. Arguments crosses process boundaries by
 * writing the segment as a single Java-serialized value.
 */
package com.calravel.pma.feature.main.presenter

import android.content.Context
import android.os.Parcel
import android.os.Parcelable

import com.calravel.pma.app.navigation.NavigationRequest
import com.calravel.pma.common.arch.presenter.BaseViewModel
import com.calravel.pma.feature.main.interactor.IsSegmentShareMenuAvailable
import com.calravel.pma.feature.share.presenter.ShareSegmentNavigationRequest
import com.calravel.rbm.data.Segment

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject

@dagger.hilt.android.lifecycle.HiltViewModel
class SegmentDetailsViewModel @Inject constructor(
    @ApplicationContext context: Context,
    argumentsProvider: ArgumentsProvider<SegmentDetailsViewModel.Arguments>,
    isSegmentShareMenuAvailable: IsSegmentShareMenuAvailable,
) : BaseViewModel(), WithProvidedArguments<SegmentDetailsViewModel.Arguments> by argumentsProvider {

    /**
     * arguments is read during construction, so the provider must already hold them when the view
     * model is created.
     */
    private val segment: Segment = arguments.segment

    /**
     * Computed once; later changes to availability are not reflected.
     */
    val isShareMenuAvailable = isSegmentShareMenuAvailable.invoke(segment)

    fun onUserClickShare() {
        navigate(userLaunchSegmentSharingUseCase(segment))
    }

    data class Arguments(val segment: Segment) : Parcelable {
        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // createFromParcel must read exactly this one serializable value in the same order.
            dest.writeSerializable(segment)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Arguments> = object : Parcelable.Creator<Arguments> {
                override fun createFromParcel(parcel: Parcel) =
                    Arguments(parcel.readSerializable() as Segment)

                override fun newArray(size: Int) = arrayOfNulls<Arguments>(size)
            }
        }
    }

    companion object {
        /**
         * Builds a fresh share request for the given segment on every click.
         */
        internal fun userLaunchSegmentSharingUseCase(segment: Segment): NavigationRequest =
            ShareSegmentNavigationRequest(segment)
    }

}
