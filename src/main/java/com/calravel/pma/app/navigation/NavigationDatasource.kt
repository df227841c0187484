/*
 * Holds the app's drawer menu, a mutable main list and a fixed "more" list of items keyed by
 * fragment class name, and builds browser navigation requests.
 */
package com.calravel.pma.app.navigation

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.calravel.R
import com.calravel.news.NewsFragment
import com.calravel.pma.feature.main.view.live.LiveFragment
import com.calravel.pma.feature.main.view.ondemand.OnDemandFragment
import com.calravel.pma.feature.messagerecording.view.MessageRecordingFragment

class NavigationDatasource(val mainMenuItems: MutableList<MenuItem>, val moreMenuItems: List<MenuItem>) {

    companion object {
        /**
         * Main menu is Live, On Demand and News; the one "more" entry is message recording, whose
         * arguments carry the receiver email from resources.
         */
        @JvmStatic
        fun forAppMenu(context: Context) = NavigationDatasource(
            mutableListOf(
                MenuItem(LiveFragment::class.java.name, R.string.menu_live_title, R.drawable.ic_action_play),
                MenuItem(OnDemandFragment::class.java.name, R.string.menu_on_demand_title, R.drawable.ic_view_module_24),
                MenuItem(NewsFragment::class.java.name, R.string.menu_news_title, R.drawable.ic_view_headline_24)
            ),
            listOf(
                MenuItem(MessageRecordingFragment::class.java.name, R.string.message_recording_menu_title, R.drawable.message_recording_send,
                    MessageRecordingFragment.Arguments().apply { receiverEmail = context.getString(R.string.message_recording_receiver_email) }.bundle)
            )
        )

        /**
         * Null for a null or blank URL; otherwise the request, when run, starts an ACTION_VIEW
         * intent on the normalized URL through the given navigator.
         */
        @JvmStatic
        fun createBrowserNavigation(url: String?): NavigationRequest? =
            NavUtils.fixUrl(url).map { NavigationRequest { n -> n.start(Intent(Intent.ACTION_VIEW, Uri.parse(it))) } }.orElse(null)
    }
}
