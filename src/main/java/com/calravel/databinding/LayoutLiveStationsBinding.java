/*
 * Binds the layout_live_stations layout, a LinearLayout with a page indicator and paged tabs,
 * either from a fresh inflate or from an existing tree. FragmentLiveBinding calls bind on the view
 * it finds for its stations id.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;
import com.calravel.pma.feature.main.view.PageIndicatorView;
import com.calravel.pma.feature.main.view.PagedTabsView;

public final class LayoutLiveStationsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final PageIndicatorView pageIndicator;

  @NonNull
  public final PagedTabsView tabs;

  private LayoutLiveStationsBinding(@NonNull LinearLayout rootView,
      @NonNull PageIndicatorView pageIndicator, @NonNull PagedTabsView tabs) {
    this.rootView = rootView;
    this.pageIndicator = pageIndicator;
    this.tabs = tabs;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutLiveStationsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutLiveStationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable final ViewGroup parent, boolean attachToParent) {
    // Passing the parent with false uses it only for layout params, so root is this layout's own
    // root.
    final View root = inflater.inflate(R.layout.layout_live_stations, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutLiveStationsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // page_indicator is checked first, so if both views are missing the message names it.
      id = R.id.page_indicator;
      PageIndicatorView pageIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pageIndicator == null) {
        break missingId;
      }

      id = R.id.tabs;
      PagedTabsView tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      // Reached only when both lookups succeeded; the cast requires a LinearLayout root.
      return new LayoutLiveStationsBinding((LinearLayout) rootView, pageIndicator, tabs);
    }
    // Resolves the failing id to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
