/*
 * Binds the layout_on_demand layout. Its views include a paged tab strip, a ListView with its
 * container and side index, a RecyclerView grid, a page indicator and a progress bar. inflate
 * builds the tree, and bind checks all seven children by id before building the binding, so no
 * field is ever null. The first absent view ends binding with a NullPointerException that names
 * it.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;
import com.calravel.pma.feature.main.view.PageIndicatorView;
import com.calravel.pma.feature.main.view.PagedTabsView;

public final class LayoutOnDemandBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The indicator id maps to a PagedTabsView, while pageIndicator holds the PageIndicatorView.
   */
  @NonNull
  public final PagedTabsView indicator;

  @NonNull
  public final ListView list;

  @NonNull
  public final LinearLayout listContainer;

  @NonNull
  public final RecyclerView newsGrid;

  @NonNull
  public final PageIndicatorView pageIndicator;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LinearLayout sideIndex;

  private LayoutOnDemandBinding(@NonNull LinearLayout rootView, @NonNull PagedTabsView indicator,
      @NonNull ListView list, @NonNull LinearLayout listContainer, @NonNull RecyclerView newsGrid,
      @NonNull PageIndicatorView pageIndicator, @NonNull ProgressBar progressBar,
      @NonNull LinearLayout sideIndex) {
    this.rootView = rootView;
    this.indicator = indicator;
    this.list = list;
    this.listContainer = listContainer;
    this.newsGrid = newsGrid;
    this.pageIndicator = pageIndicator;
    this.progressBar = progressBar;
    this.sideIndex = sideIndex;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutOnDemandBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root without a parent or layout params from one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutOnDemandBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable final ViewGroup parent, boolean attachToParent) {
    // The parent only lends layout params here; attaching comes next, so the layout root, not the
    // parent, goes to bind.
    final View root = inflater.inflate(R.layout.layout_on_demand, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutOnDemandBinding bind(@NonNull View rootView) {
    int id;
    // Seven lookups run in a fixed order; if list_container and news_grid are both missing, the
    // break at list_container leaves id there and the message names only that view.
    missingId: {
      id = R.id.indicator;
      PagedTabsView indicator = ViewBindings.findChildViewById(rootView, id);
      if (indicator == null) {
        break missingId;
      }

      id = R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.list_container;
      LinearLayout listContainer = ViewBindings.findChildViewById(rootView, id);
      if (listContainer == null) {
        break missingId;
      }

      id = R.id.news_grid;
      RecyclerView newsGrid = ViewBindings.findChildViewById(rootView, id);
      if (newsGrid == null) {
        break missingId;
      }

      id = R.id.page_indicator;
      PageIndicatorView pageIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pageIndicator == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.side_index;
      LinearLayout sideIndex = ViewBindings.findChildViewById(rootView, id);
      if (sideIndex == null) {
        break missingId;
      }

      // Every lookup has succeeded here; the root must be a LinearLayout for the cast.
      return new LayoutOnDemandBinding((LinearLayout) rootView, indicator, list, listContainer,
          newsGrid, pageIndicator, progressBar, sideIndex);
    }
    // id still holds the value from the lookup that broke out.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
