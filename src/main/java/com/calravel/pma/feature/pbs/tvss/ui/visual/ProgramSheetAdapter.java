/*
 * Makes the program cells of one day's listings for a horizontal timeline, each as wide as
 * TimeSheetAdapter.cellWidth gives for its duration. It also computes pixel offsets for scrolling
 * to the current program or to prime time. A listing with an empty title gets a plain empty cell;
 * others get a title cell, with the listing's image beneath it and the overlay image on top, each
 * added only when its string is not empty. The offsets sum the widths of all cells before an
 * index, so they match the layout only while both use the same width rule.
 */
package com.calravel.pma.feature.pbs.tvss.ui.visual;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calravel.R;
import com.calravel.commons.lang.LangUtils;
import com.calravel.databinding.PbsProgramSheetItemEmptyBinding;
import com.calravel.databinding.PbsVisualImageBinding;
import com.calravel.databinding.PbsVisualProgramSheetItemMinimizedBinding;
import com.calravel.pma.common.imageloader.Resizer;
import com.calravel.pma.feature.pbs.tvss.ScheduleManager;
import com.calravel.pma.feature.pbs.tvss.data.net.dto.Listing;
import com.calravel.pma.feature.pbs.tvss.ui.TvProgramActivity;

import java.util.List;

/** Program cells of a day (image, title, the layout's overlay); a tap opens {@link TvProgramActivity} */
public class ProgramSheetAdapter {
    private static final int PRIMETIME_HOUR = 20;

    private final LinearLayout parent;
    private final String callSign;
    private final List<Listing> listings;
    private final int stationId;
    private final String overlay;

    public ProgramSheetAdapter(LinearLayout parent, String callSign, String channelId, List<Listing> listings, int stationId, String overlay) {
        this.parent = parent;
        this.callSign = callSign;
        this.listings = listings;
        this.stationId = stationId;
        this.overlay = overlay;
    }

    public int getCount() {
        return listings.size();
    }

    public View getView(int position) {
        Listing l = listings.get(position);
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Computed once and used both for the resized image request and for the cell's layout
        // width.
        int width = TimeSheetAdapter.cellWidth(context, l);
        View view;
        if (LangUtils.isEmpty(l.title)) {
            view = PbsProgramSheetItemEmptyBinding.inflate(inflater, parent, false).getRoot();
        } else {
            FrameLayout cell = PbsVisualProgramSheetItemMinimizedBinding.inflate(inflater, parent, false).getRoot();
            ((TextView) cell.getChildAt(0)).setText(l.title);
            // Only a non-empty image string from ScheduleManager.getImage adds a picture to the
            // cell.
            String image = ScheduleManager.getImage(l);
            if (LangUtils.isNotEmpty(image)) {
                int height = context.getResources().getDimensionPixelSize(R.dimen.pbs_visual_half_hour_height);
                // Index 0 places the image beneath the title view, which is the layout's first
                // child.
                addImage(cell, 0, Resizer.createResizerUri(width, height, image));
            }
            if (LangUtils.isNotEmpty(overlay)) {
                // Appended last, so the overlay draws above the title and the image.
                addImage(cell, cell.getChildCount(), overlay);
            }
            cell.setOnClickListener(v -> TvProgramActivity.start(v.getContext(), l, callSign, stationId));
            view = cell;
        }
        // Relies on the root having layout params, which inflating with a parent and attachToRoot
        // false provides.
        view.getLayoutParams().width = width;
        return view;
    }

    private static void addImage(FrameLayout cell, int index, String url) {
        ImageView image = PbsVisualImageBinding.inflate(LayoutInflater.from(cell.getContext()), cell, false).getRoot();
        cell.addView(image, index);
        ImageLoader.getInstance().displayImage(url, image);
    }

    /** The last program that has started (0 if none has) */
    public int getCurrentProgramIndex() {
        int index = 0;
        for (int i = 0; i < listings.size(); i++) {
            // Every started listing overwrites index, so the highest started position wins
            // whatever the order.
            if (!listings.get(i).dateTime.isAfterNow()) index = i;
        }
        return index;
    }

    public int getCurrentProgramOffset() {
        return offsetOf(getCurrentProgramIndex());
    }

    /** Offset of the first program from 8 pm on */
    public int getPrimetimeOffset() {
        int i = 0;
        while (i < listings.size() - 1 && listings.get(i).dateTime.getHourOfDay() < PRIMETIME_HOUR) i++;
        return offsetOf(i);
    }

    private int offsetOf(int index) {
        int x = 0;
        // Example: cells of 300 and 150 pixels before index 2 give an offset of 450.
        for (int i = 0; i < index; i++) {
            x += TimeSheetAdapter.cellWidth(parent.getContext(), listings.get(i));
        }
        return x;
    }
}
