/*
 * Drawer menu shown as an always-expanded list; each child click marks the item and opens its
 * fragment in MainActivity. The now-playing source and segment live in the companion, so they
 * outlast view recreation and can be set from elsewhere, and the adapter is held there only while
 * a view exists. While started, a player callback marks live as playing once playback is ready in
 * live mode.
 */
package com.calravel.pma.feature.main.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import androidx.fragment.app.Fragment
import com.calravel.App
import com.calravel.player.SbtPlayer.PlaybackState
import com.calravel.pma.feature.player.view.PlayerControlFragment
import com.calravel.pra.player.Player
import com.calravel.rbm.data.Segment

class MenuFragment : Fragment() {

    enum class PlayingSource { LIVE, ON_DEMAND, NEWS }

    private val playerCallback = object : Player.Callback {
        override fun onPlayerStateChanged(state: PlaybackState, playWhenReady: Boolean) {
            if (state == PlaybackState.READY && App.getAudioService().isLiveMode) {
                update(PlayingSource.LIVE, null)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = ExpandableListView(inflater.context)
        val menu = ExpandedMenuAdapter(inflater.context)
        list.setGroupIndicator(null)
        list.setAdapter(menu)
        for (group in 0 until menu.groupCount) list.expandGroup(group)
        // Consumes group clicks, so groups stay expanded.
        list.setOnGroupClickListener { _, _, _, _ -> true }
        list.setOnChildClickListener { _, _, group, child, _ ->
            menu.selectedItem(group, child)
            menu.notifyDataSetChanged()
            // Throws when the item was built with a null class name.
            menu.getChild(group, child).let { (requireActivity() as MainActivity).show(it.key!!, it.args) }
            true
        }
        // Tapping the now-playing entry expands the player controls, if that fragment is found.
        menu.setOnPlayingListener { PlayerControlFragment.find(this)?.expand() }
        // Restores the last known playing state into the new adapter.
        menu.setPlayingSource(playingSource, playingSegment)
        adapter = menu
        return list
    }

    override fun onStart() {
        super.onStart()
        // Paired with the removal in onStop, so the callback runs only while started.
        App.getAudioService().addCallback(playerCallback)
    }

    override fun onStop() {
        App.getAudioService().removeCallback(playerCallback)
        super.onStop()
    }

    override fun onDestroyView() {
        // Drops the static reference, so a destroyed view's adapter is neither updated nor kept
        // alive.
        adapter = null
        super.onDestroyView()
    }

    companion object {
        private var adapter: ExpandedMenuAdapter? = null
        private var playingSource: PlayingSource? = null
        private var playingSegment: Segment? = null

        private fun update(source: PlayingSource?, segment: Segment?) {
            playingSource = source
            playingSegment = segment
            adapter?.setPlayingSource(source, segment)
        }

        fun updateNowPlayingNone() = update(null, null)

        /**
         * News-feed segments count as NEWS, all others as ON_DEMAND.
         */
        fun updateNowPlayingOnDemand(segment: Segment) =
            update(if (segment.isNewsFeed) PlayingSource.NEWS else PlayingSource.ON_DEMAND, segment)
    }
}
