/*
 * Rotates through a station's active underwritings per kind and stores AdsWizz underwritings per
 * station id. The rotation counters live in the companion, so every instance shares them.
 * refreshLiveUnderwriting must run before segmentBannerUnderwriting yields anything, since it sets
 * the station that property reads. Observers of updates hear only of new AdsWizz entries.
 */
package com.calravel.component

import android.content.res.Resources
import com.calravel.R
import com.calravel.rbm.data.Station
import com.calravel.rbm.data.Underwriting
import com.calravel.rbm.data.VisualAd
import java.util.Observable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/** Picks underwritings (ads) of stations in turn, and keeps the live banner and the AdsWizz ads heard in streams. */
class UnderwritingManager {
    /**
     * setChanged is protected in Observable, and notifyObservers does nothing without it, so this
     * subclass pairs the two calls.
     */
    private class Updates : Observable() {
        fun fire() {
            setChanged()
            notifyObservers()
        }
    }

    /**
     * One entry per station id; a newer AdsWizz ad replaces the older one.
     */
    private val adwizz = ConcurrentHashMap<Int, Underwriting>()
    private var liveStation: Station? = null

    val updates: Observable = Updates()

    var liveBannerUnderwriting: Underwriting? = null
        private set

    /**
     * Each read advances the shared banner turn, so two reads can return different underwritings.
     */
    val segmentBannerUnderwriting: Underwriting?
        get() = liveStation?.let { getNextBannerUnderwriting(it) }

    fun setAdwizzUnderwriting(station: Station, underwriting: Underwriting) {
        adwizz[station.id] = underwriting
        (updates as Updates).fire()
    }

    fun refreshLiveUnderwriting(station: Station) {
        liveStation = station
        // A stored AdsWizz ad wins over the rotation; the banner turn moves only when there is
        // none.
        liveBannerUnderwriting = adwizz[station.id] ?: getNextBannerUnderwriting(station)
    }

    companion object {
        private val REPLAY_INTERVAL = TimeUnit.MINUTES.toMillis(30)
        private val turns = ConcurrentHashMap<String, Int>()
        private val lastPreroll = ConcurrentHashMap<Int, Long>()

        private fun next(station: Station, kind: String, matches: (Underwriting) -> Boolean): Underwriting? {
            val candidates = station.underwritings.filter { it.isActive && matches(it) }
            if (candidates.isEmpty()) return null
            // merge stores 1 on the first call and adds 1 after that, so turn counts from 0: with
            // three candidates, successive calls yield indexes 0, 1, 2, 0.
            val turn = turns.merge("${station.id}/$kind", 1) { a, b -> a + b }!! - 1
            return candidates[turn % candidates.size]
        }

        @JvmStatic
        fun getNextBannerUnderwriting(station: Station): Underwriting? =
            next(station, "banner") { it.findVisualAdsByStyle("Banner").isNotEmpty() }

        @JvmStatic
        fun getActiveUnderwritingById(station: Station, id: Int): Underwriting? =
            station.findUnderwritingById(id)?.takeIf { it.isActive }

        @JvmStatic
        fun getNextPrerollUnderwriting(station: Station?): Underwriting? = station?.let {
            next(it, "preroll") { uw -> uw.hasAudioPreroll() || uw.hasVideoPreroll() || uw.hasFullVisualAd() }
        }

        /** True at most once per [REPLAY_INTERVAL] and station: the caller then shows the preroll. */
        @JvmStatic
        fun isNeedToReplayUnderwriting(station: Station?): Boolean {
            if (station == null) return false
            val now = System.currentTimeMillis()
            // A station never seen reads as 0, so its first call returns true.
            if (now - (lastPreroll[station.id] ?: 0L) < REPLAY_INTERVAL) return false
            lastPreroll[station.id] = now
            return true
        }

        /** The companion banner of an AdsWizz ad cue (ICY metadata `context`), from the `adswizz_base_url` setting. */
        @JvmStatic
        fun createAdWizzUnderwriting(duration: Int, context: String, station: Station, resources: Resources, uuid: String): Underwriting {
            val banner = VisualAd().apply {
                style = "Banner"
                width = 320
                height = 50
                // The cue's context and the listener uuid are passed as query parameters of the
                // banner image URL.
                imageUrl = resources.getString(R.string.adswizz_base_url) + "www/delivery/afr.php?context=" + context + "&listenerid=" + uuid
            }
            return Underwriting().apply {
                campaignName = "AdsWizz"
                displayDuration = duration
                visualAds = listOf(banner)
                extras().fill(station)
            }
        }
    }
}
