/*
 * Shows one TV listing's title, description, image and alarm control, plus a button leading to the
 * matching on-demand show when one is found. start passes the listing through the static
 * argListing, since only the call sign and station id go in the Intent. initFieldsFromIntent takes
 * the listing and clears argListing, and on a configuration change the listing comes back from
 * onRetainCustomNonConfigurationInstance. onCreate asks ScheduleManager for the associated
 * program, and onDestroy disposes that request.
 */
package com.calravel.pma.feature.pbs.tvss.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calravel.App;
import com.calravel.R;
import com.calravel.app.BaseActivity;
import com.calravel.commons.lang.LangUtils;
import com.calravel.pma.common.imageloader.Resizer;
import com.calravel.pma.feature.pbs.mm.ui.ShowActivity;
import com.calravel.pma.feature.pbs.tvss.ScheduleManager;
import com.calravel.pma.feature.pbs.tvss.assembly.PbsTvss;
import com.calravel.pma.feature.pbs.tvss.data.net.dto.Listing;
import com.calravel.pma.feature.pbs.tvss.ui.alarm.ScheduleAlarmView;
import com.calravel.rbm.data.Program;
import com.calravel.utils.DrawableUtils;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.Objects;

import kotlin.Pair;

public class TvProgramActivity extends BaseActivity {

    /** Listing handed over from {@link #start} to the started activity */
    private static Listing argListing;

    private static final String TAG = "TvProgramActivity";
    private static final String EXTRA_CALL_SIGN = App.keys.extra("CALL_SIGN");
    private static final String EXTRA_STATION_ID = App.keys.extra("STATION_ID");
    private Listing listing;
    private ImageView onDemandButton;
    private Disposable request;
    private Toast toast;
    private int stationId;
    private String callSign;

    /**
     * The listing and call sign must both be non-null. argListing holds only the most recent
     * listing until the next onCreate takes it, so the activity must be launched through this
     * method.
     */
    public static void start(Context c, Listing p, String callSign, int stationId) {
        LangUtils.require(p != null, "Listing can't be null");
        LangUtils.require(callSign != null, "callSign can't be null");
        argListing = p;
        Intent intent = new Intent(c, TvProgramActivity.class)
                .putExtra(EXTRA_CALL_SIGN, callSign)
                .putExtra(EXTRA_STATION_ID, stationId)
                ;
        c.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing is set up once the activity has begun finishing.
        if (isFinishing()) return;

        initFieldsFromIntent();
        if (listing == null) { // recreated after the process was gone: the listing went with it
            finish();
            return;
        }

        setContentView(R.layout.activity_tv_program);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        findViewById(R.id.program_name).setVisibility(View.GONE);

        ((TextView) findViewById(R.id.title)).setText(getUiTitle(listing));
        ((TextView) findViewById(R.id.text)).setText(description(listing));

        ((ScheduleAlarmView)findViewById(R.id.item_alarm)).setListing(listing);

        onDemandButton = findViewById(R.id.schedule);
        // Darkens the button with a grey overlay filter while it is pressed.
        DrawableUtils.addPressetState(onDemandButton, new PorterDuffColorFilter(Color.rgb(75, 75, 75), PorterDuff.Mode.OVERLAY));
        // The button is made visible only if an enabled program is found.
        requestForAssociatedShowId();

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisc(true)
                .showImageForEmptyUri(R.drawable.pbs_no_image_available)
                .showImageOnFail(R.drawable.pbs_no_image_available)
                .build();

        Resources r = getResources();
        int w = r.getDimensionPixelSize(R.dimen.pbs_visual_half_hour_size);
        int h = r.getDimensionPixelSize(R.dimen.pbs_visual_half_hour_height);
        String image = ScheduleManager.getImage(listing);
        // A missing image gives a null URL, which the loader shows as the pbs_no_image_available
        // placeholder. Otherwise the URL is rewritten to request the w by h half-hour size.
        String imageUrl = LangUtils.isNotEmpty(image) ? Resizer.createResizerUri(w, h, image) : null;
        ImageView imageView = findViewById(R.id.image);
        ImageLoader.getInstance().displayImage(imageUrl, imageView, options);
    }

    @Override
    protected void onDestroy() {
        // Disposing keeps initOnDemandButton from touching the views of a destroyed activity.
        if (request != null && !request.isDisposed()) {
            request.dispose();
            request = null;
        }
        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Handed to the next instance on a configuration change, where argListing is already null.
        return listing;
    }

    private void initFieldsFromIntent() {
        Intent intent = getIntent();
        callSign = intent.getStringExtra(EXTRA_CALL_SIGN);
        // argListing is set only by start, so a recreated instance falls back to the listing
        // retained from the previous one.
        listing = argListing != null ? argListing : (Listing) getLastCustomNonConfigurationInstance();
        // A missing station id becomes 0.
        stationId = intent.getIntExtra(EXTRA_STATION_ID, 0);
        // Throws when the Intent lacks the call sign, as it does when the activity is not started
        // through start.
        Objects.requireNonNull(callSign, "TvProgramActivity launched incorrectly. Use starter.");
        argListing = null; // free the memory
    }

    private void hideProgress() {
    }

    private void requestForAssociatedShowId() {
        // Programs that are not enabled are filtered out, so they complete like no match. A match
        // is reduced to its show id and title for the button.
        request = PbsTvss.injector().getScheduleManager().findAssociatedProgram(listing, stationId, callSign)
                .filter(Program::isEnabled)
                .map(p -> new Pair<>(p.getShowId(), p.getTitle()))
                .doOnSubscribe(this::showProgress)
                .doOnTerminate(this::hideProgress)
                .subscribe(this::initOnDemandButton, this::onError, this::showNotFound);

    }

    private void showNotFound() {
    }

    /**
     * Cancels any earlier progress toast so that repeated requests do not stack them.
     */
    private void showProgress(Disposable d) {
        if (toast!= null) {
            toast.cancel();
        }
        toast = App.toast(R.string.progress_message);
    }

    private void onError(Throwable t) {
        Log.w(TAG, "Error while search for associated program", t);
    }

    /**
     * A click opens the show screen with the matched show id and title.
     */
    private void initOnDemandButton(Pair<String, String> showIdAndTitle) {
        onDemandButton.setVisibility(View.VISIBLE);
        onDemandButton.setOnClickListener(v -> {
            String id = showIdAndTitle.getFirst();
            String title = showIdAndTitle.getSecond();
            v.getContext().startActivity(ShowActivity.starter(id, title));
        });
    }

    /**
     * An episode description comes first, followed by a blank line and the general description.
     * For example, "Part 2" and "A series" give "Part 2\n\nA series".
     */
    private String description(Listing l) {
        String description;
        if (LangUtils.isNotEmpty(l.episode_description)) {
            description = l.episode_description + "\n\n" + l.description;
        } else {
            description = l.description;
        }
        return description;
    }

    /**
     * A non-empty episode title takes precedence over the listing title.
     */
    private String getUiTitle(Listing l) {
        String title;
        if (LangUtils.isNotEmpty(l.episode_title)) {
            title = l.episode_title;
        } else {
            title = l.title;
        }
        return title;
    }
}
