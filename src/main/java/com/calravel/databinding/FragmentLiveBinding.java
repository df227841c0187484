/*
 * Binds the fragment_live layout: inflate creates the tree, and bind fetches each required child
 * by id into final fields. It throws a NullPointerException naming the first id it cannot find.
 * The stations child is an included layout, so it is wrapped in its own LayoutLiveStationsBinding
 * rather than stored as a plain view.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;
import com.calravel.pma.feature.main.view.UnderwritingView;
import com.calravel.pma.feature.main.view.live.StationGroupView;

public final class FragmentLiveBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout adContainer;

  @NonNull
  public final ImageView background;

  @NonNull
  public final SwipeRefreshLayout stationGroupSwipeLayout;

  @NonNull
  public final StationGroupView stationGroupView;

  /**
   * Nested binding for the included layout; its page indicator and tabs are reached through it.
   */
  @NonNull
  public final LayoutLiveStationsBinding stations;

  @NonNull
  public final UnderwritingView underwritingAdView;

  private FragmentLiveBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout adContainer,
      @NonNull ImageView background, @NonNull SwipeRefreshLayout stationGroupSwipeLayout,
      @NonNull StationGroupView stationGroupView, @NonNull LayoutLiveStationsBinding stations,
      @NonNull UnderwritingView underwritingAdView) {
    this.rootView = rootView;
    this.adContainer = adContainer;
    this.background = background;
    this.stationGroupSwipeLayout = stationGroupSwipeLayout;
    this.stationGroupView = stationGroupView;
    this.stations = stations;
    this.underwritingAdView = underwritingAdView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLiveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable final ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so inflate returns the layout root, not the parent; adding it by hand
    // afterwards keeps bind working on the right view.
    final View root = inflater.inflate(R.layout.fragment_live, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLiveBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order; the first null breaks out and leaves id at that view's id.
    missingId: {
      id = R.id.ad_container;
      FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      id = R.id.background;
      ImageView background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.station_group_swipe_layout;
      SwipeRefreshLayout stationGroupSwipeLayout = ViewBindings.findChildViewById(rootView, id);
      if (stationGroupSwipeLayout == null) {
        break missingId;
      }

      id = R.id.station_group_view;
      StationGroupView stationGroupView = ViewBindings.findChildViewById(rootView, id);
      if (stationGroupView == null) {
        break missingId;
      }

      id = R.id.stations;
      // Fetched as a plain View, since its type comes from the included layout's root.
      View stations = ViewBindings.findChildViewById(rootView, id);
      if (stations == null) {
        break missingId;
      }
      // This nested bind throws its own NullPointerException if page_indicator or tabs is missing
      // under stations, and its cast fails unless that root is a LinearLayout.
      LayoutLiveStationsBinding binding_stations = LayoutLiveStationsBinding.bind(stations);

      id = R.id.underwriting_ad_view;
      UnderwritingView underwritingAdView = ViewBindings.findChildViewById(rootView, id);
      if (underwritingAdView == null) {
        break missingId;
      }

      // rootView must be a FrameLayout, or this cast throws ClassCastException.
      return new FragmentLiveBinding((FrameLayout) rootView, adContainer, background,
          stationGroupSwipeLayout, stationGroupView, binding_stations, underwritingAdView);
    }
    // Reached only after a break; id is then the missing view's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
