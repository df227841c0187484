/*
 * Tests TritonImpl's live-stream URL preparation and its ad session. Preparation resolves the
 * redirect to the live mount and adds a session id, the banner formats and a listener id. The
 * session listener turns sideband metadata into an Optional Underwriting through TritonHelper.
 * session follows the player's order: prepare the URL, start the session, settle, then stop. The
 * second test covers the cases that give no ad, and the configuration without a full-screen
 * companion, which has no session manager and keeps the redirect path.
 */
package com.calravel.pma.feature.triton.data

import android.net.Uri
import com.annimon.stream.Optional
import com.calravel.App
import com.calravel.AppDriver
import com.calravel.R
import com.calravel.pma.feature.triton.entity.Triton
import com.calravel.pra.common.android.Assets
import com.calravel.rbm.data.Underwriting
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.function.Supplier

@RunWith(RobolectricTestRunner::class)
class TritonImplTest {
    private val base = "http://127.0.0.1:18089/triton/"

    /** Triton as ModelImpl builds it, with the settings of bools.xml turned on. */
    private fun triton(fullScreenCompanion: Boolean): Triton {
        // Starting the app inside the factory means each call gives a fresh app context for that
        // TritonImpl.
        AppDriver.start()
        val app = App.ctx()
        return TritonImpl(app, Triton.Configuration().apply {
            addLiveStreamUniqueId = true
            displayFullScreenCompanion = fullScreenCompanion
            bannerFormats = app.getString(R.string.triton_bannerFormats)
            // A Supplier reads the ad template only when it is asked for, not when the
            // configuration is built.
            adHtmlPage = Supplier { Assets.read(app, "triton/adTemplate.html") }
        })
    }

    /** Prepares the stream URL, then runs the ad session as the player does once the stream is READY. */
    private fun session(triton: Triton, url: String, ads: MutableList<Optional<Underwriting>>): Uri {
        // sessionManager is an Optional, and get() fails when it is absent, as it is with the
        // full-screen companion turned off.
        val sessions = triton.sessionManager().get()
        // Every session event adds an entry, even an empty Optional, so the list size shows how
        // many events arrived.
        sessions.setSessionListener { sbm, html -> ads += TritonHelper.createUnderwriting(sbm, html, App.ctx().model().getStation(586)) }
        // The URL has to be prepared before the session starts, as the player does.
        val prepared = triton.urlPreparator.apply(Uri.parse(url))!!
        sessions.startSession()
        AppDriver.settle()
        sessions.stopSession()
        return prepared
    }

    @Test
    fun liveStreamGetsItsSessionAndTheSidebandAdBecomesAnUnderwriting() {
        val triton = triton(true)
        val ads = mutableListOf<Optional<Underwriting>>()
        val url = session(triton, base + "livestream-redirect/KAWCFM.mp3", ads)
        // The query is dropped before comparing, to show that the redirect path was replaced by
        // the live mount.
        assertEquals(base + "live/KAWCFM_SC", url.buildUpon().clearQuery().build().toString())
        assertTrue(url.getQueryParameter("sbmid")!!.isNotEmpty())
        // The banners parameter holds the configured bannerFormats string.
        assertEquals("320x50,300x250", url.getQueryParameter("banners"))
        // The listener id starts with "app:" because addLiveStreamUniqueId is on.
        assertTrue(url.getQueryParameter("lsid")!!.startsWith("app:"))

        val uw = ads.single().get()
        assertEquals("Triton AdId: 9001", uw.campaignName)
        assertEquals(30, uw.displayDuration)
        assertTrue(uw.isSkippable)
        val ad = uw.visualAds.single()
        assertEquals("FullMedium", ad.style)
        // The template wraps the ad in a zero-margin body whose link points to the ad's click
        // target.
        assertTrue(ad.rawHtml, ad.rawHtml.contains("<body style=\"margin:0\"><a href=\"https://example.com/hardware\">"))
    }

    @Test
    fun zeroCueUnknownMountAndPlainStreamsGiveNoAd() {
        val triton = triton(true)
        val ads = mutableListOf<Optional<Underwriting>>()
        val url = session(triton, base + "livestream-redirect/KAWCHD2.mp3?x=1", ads)
        // A query already on the URL is kept.
        assertEquals("1", url.getQueryParameter("x"))
        // A cue duration of 0 still fires one event, but that event holds no underwriting.
        assertFalse(ads.single().isPresent) // cue_time_duration 0

        ads.clear()
        // The listener id stays the same across preparations on one TritonImpl, so it is reused to
        // build the expected plain URLs.
        val lsid = url.getQueryParameter("lsid")
        // no provisioning for the mount, or not a Triton stream: only the listener id is added
        for (plain in listOf(base + "livestream-redirect/NOPE.mp3", "http://127.0.0.1:18089/streams/kawc.mp3")) {
            assertEquals("$plain?lsid=$lsid", session(triton, plain, ads).toString())
        }
        assertTrue(ads.isEmpty())
        // Empty metadata with no station gives no underwriting.
        assertFalse(TritonHelper.createUnderwriting(Triton.SidebandMetadata(), "", null).isPresent)

        val plainTriton = triton(false)
        assertFalse(plainTriton.sessionManager().isPresent)
        // Without a session the mount is not resolved, and only the query changes.
        val url2 = plainTriton.prepareLiveStreamUrl(Uri.parse(base + "livestream-redirect/KAWCFM.mp3"))
        assertEquals(base + "livestream-redirect/KAWCFM.mp3", url2.buildUpon().clearQuery().build().toString())
    }
}
