/*
 * Makes one start-time cell per listing, formatted as h:mm a. Each cell is sized through
 * cellWidth, the same width rule ProgramSheetAdapter uses for its program cells, so the time row
 * lines up with the program row.
 */
package com.calravel.pma.feature.pbs.tvss.ui.visual;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calravel.R;
import com.calravel.pma.feature.pbs.tvss.data.net.dto.Listing;

import java.util.List;

/** Start-time cells of a day, each as wide as its program cell */
public class TimeSheetAdapter {
    private final LinearLayout parent;
    private final List<Listing> listings;

    public TimeSheetAdapter(LinearLayout parent, List<Listing> listings) {
        this.parent = parent;
        this.listings = listings;
    }

    public int getCount() {
        return listings.size();
    }

    public View getView(int position) {
        Listing l = listings.get(position);
        TextView view = (TextView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pbs_visual_time_sheet_item, parent, false);
        view.getLayoutParams().width = cellWidth(parent.getContext(), l);
        view.setText(l.dateTime.toString("h:mm a"));
        return view;
    }

    /** pbs_visual_half_hour_size per 30 minutes */
    static int cellWidth(Context context, Listing l) {
        // Multiplying before the integer division keeps precision for durations that are not
        // multiples of 30. Example: a 45-minute listing with a 200-pixel half hour gives 200 * 45
        // / 30 = 300.
        return context.getResources().getDimensionPixelSize(R.dimen.pbs_visual_half_hour_size) * l.duration / 30;
    }
}
