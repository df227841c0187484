/*
 * Binds the visual station layout, a LinearLayout root holding a navigation bar, two day columns,
 * a delimiter text, a progress bar, a horizontal scroll view, and program and time sheets. bind
 * looks up every child in a fixed order and builds the binding only when all ten are found; the
 * first absent one ends the lookup and is reported by resource name. Two IDs are resolved twice,
 * once from the root and once inside the second day column, giving one field for each copy.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;
import com.calravel.pma.feature.pbs.passport.view.SimpleTextBar;

public final class PbsVisualStationLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SimpleTextBar navigationBar;

  @NonNull
  public final LinearLayout pbsScheduleVisualDay1;

  @NonNull
  public final LinearLayout pbsScheduleVisualDay2;

  @NonNull
  public final TextView pbsScheduleVisualDayDelimiter;

  /**
   * The first view with ID program_sheet reached from the root, which need not be the copy inside
   * pbsScheduleVisualDay2.
   */
  @NonNull
  public final LinearLayout programSheet;

  /**
   * The program_sheet copy found inside pbsScheduleVisualDay2.
   */
  @NonNull
  public final LinearLayout programSheet1;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final HorizontalScrollView scrollView;

  @NonNull
  public final LinearLayout timeSheet;

  @NonNull
  public final LinearLayout timeSheet1;

  private PbsVisualStationLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull SimpleTextBar navigationBar, @NonNull LinearLayout pbsScheduleVisualDay1,
      @NonNull LinearLayout pbsScheduleVisualDay2, @NonNull TextView pbsScheduleVisualDayDelimiter,
      @NonNull LinearLayout programSheet, @NonNull LinearLayout programSheet1,
      @NonNull ProgressBar progressBar, @NonNull HorizontalScrollView scrollView,
      @NonNull LinearLayout timeSheet, @NonNull LinearLayout timeSheet1) {
    this.rootView = rootView;
    this.navigationBar = navigationBar;
    this.pbsScheduleVisualDay1 = pbsScheduleVisualDay1;
    this.pbsScheduleVisualDay2 = pbsScheduleVisualDay2;
    this.pbsScheduleVisualDayDelimiter = pbsScheduleVisualDayDelimiter;
    this.programSheet = programSheet;
    this.programSheet1 = programSheet1;
    this.progressBar = progressBar;
    this.scrollView = scrollView;
    this.timeSheet = timeSheet;
    this.timeSheet1 = timeSheet1;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PbsVisualStationLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PbsVisualStationLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable final ViewGroup parent, boolean attachToParent) {
    final View root = inflater.inflate(R.layout.pbs_visual_station_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PbsVisualStationLayoutBinding bind(@NonNull View rootView) {
    // id always holds the ID being looked up, so after a break it names the view that was missing.
    int id;
    // Each failed lookup breaks out of this labeled block, skipping the return and reaching the
    // exception below.
    missingId: {
      id = R.id.navigation_bar;
      SimpleTextBar navigationBar = ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }

      id = R.id.pbs_schedule_visual_day1;
      LinearLayout pbsScheduleVisualDay1 = ViewBindings.findChildViewById(rootView, id);
      if (pbsScheduleVisualDay1 == null) {
        break missingId;
      }

      id = R.id.pbs_schedule_visual_day2;
      LinearLayout pbsScheduleVisualDay2 = ViewBindings.findChildViewById(rootView, id);
      if (pbsScheduleVisualDay2 == null) {
        break missingId;
      }

      id = R.id.pbs_schedule_visual_day_delimiter;
      TextView pbsScheduleVisualDayDelimiter = ViewBindings.findChildViewById(rootView, id);
      if (pbsScheduleVisualDayDelimiter == null) {
        break missingId;
      }

      id = R.id.program_sheet;
      LinearLayout programSheet = ViewBindings.findChildViewById(rootView, id);
      if (programSheet == null) {
        break missingId;
      }

      id = R.id.program_sheet;
      // Same ID as above, but searched under pbsScheduleVisualDay2, so it resolves to that
      // column's copy; this needs day2 to have been found first.
      LinearLayout programSheet1 = ViewBindings.findChildViewById(pbsScheduleVisualDay2, id);
      if (programSheet1 == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      HorizontalScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.time_sheet;
      LinearLayout timeSheet = ViewBindings.findChildViewById(rootView, id);
      if (timeSheet == null) {
        break missingId;
      }

      id = R.id.time_sheet;
      // Likewise picks the time_sheet inside the second day column rather than the first one found
      // from the root.
      LinearLayout timeSheet1 = ViewBindings.findChildViewById(pbsScheduleVisualDay2, id);
      if (timeSheet1 == null) {
        break missingId;
      }

      // All lookups succeeded; the cast requires the root to be a LinearLayout.
      return new PbsVisualStationLayoutBinding((LinearLayout) rootView, navigationBar,
          pbsScheduleVisualDay1, pbsScheduleVisualDay2, pbsScheduleVisualDayDelimiter,
          programSheet, programSheet1, progressBar, scrollView, timeSheet, timeSheet1);
    }
    // Reached only when a lookup failed; for example, a layout lacking progress_bar stops at that
    // step, and that ID's resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
