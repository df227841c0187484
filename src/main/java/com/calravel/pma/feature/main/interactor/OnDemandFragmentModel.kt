/*
 * On-demand sort options; their ordinals are sort selector positions.
 */
package com.calravel.pma.feature.main.interactor

class OnDemandFragmentModel {
    enum class SortMethod { POPULAR, ALL, RECENT }
}
