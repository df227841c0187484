/*
 * Turns one sideband metadata event and its rendered ad HTML into an Underwriting holding a single
 * full-medium visual ad. It returns empty when the metadata has no parameters or a zero cue
 * duration. setupAnalyticExtra reads the first visual ad, so it depends on the one-element list
 * built just before it is called.
 */
package com.calravel.pma.feature.triton.data;

import com.annimon.stream.Optional;
import com.calravel.R;
import com.calravel.commons.extension.android.content.res.Res;
import com.calravel.commons.lang.LangUtils;
import com.calravel.pma.feature.triton.entity.Triton;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.data.Underwriting;
import com.calravel.rbm.data.VisualAd;

import java.util.ArrayList;
import java.util.List;

public class TritonHelper {

    public static Optional<Underwriting> createUnderwriting(Triton.SidebandMetadata sbm, String adHtml, Station station) {
        if (sbm.parameters == null) {
            return Optional.empty();
        }

        final int displayDuration = LangUtils.intValue(sbm.parameters.cue_time_duration);
        // Zero duration yields empty, so only cues with a length produce an underwriting.
        if (displayDuration == 0) {
            return Optional.empty();
        }

        Underwriting uw = new Underwriting();
        List<VisualAd> visualAds = new ArrayList<>();
        {
            VisualAd visualAd = new VisualAd();
            visualAd.setRawHtml(adHtml);
            visualAd.setStyle("FullMedium");
            visualAd.setWidth(0);
            visualAd.setHeight(0);
            visualAds.add(visualAd);
        }
        // The duration set below is whole seconds by integer division. A cue of 15500 ms gives 15,
        // and one under 1000 ms gives 0 even though it passed the zero check above.
        uw.setVisualAds(visualAds);
        // cue time duration is in milliseconds
        uw.setDisplayDuration(displayDuration / 1_000);
        // Whether a skip button is offered comes from a boolean app resource, not from the
        // metadata.
        uw.setSkippable(Res.bool(R.bool.triton_displaySkipButton));
        setupAnalyticExtra(uw, sbm, station);

        return Optional.of(uw);
    }

    private static void setupAnalyticExtra(Underwriting uw, Triton.SidebandMetadata sbm, Station station) {
        // get(0) relies on createUnderwriting having set a one-element list before this call.
        VisualAd visualAd = uw.getVisualAds().get(0);
        String adId = "Triton AdId: " + sbm.parameters.ad_id;
        uw.setCampaignName(adId);
        // With a station, the underwriting's extras are filled from it. Without one, the visual
        // ad's extras are filled from the underwriting instead.
        if (station != null) {
            uw.extras().fill(station);
        } else {
            visualAd.extras().fill(uw);
        }
        // The same "Triton AdId: ..." label serves as both the campaign name and the underwriting
        // id.
        visualAd.extras().underwritingId = adId;
    }
}
