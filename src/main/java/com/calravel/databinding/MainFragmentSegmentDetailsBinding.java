/*
 * Inflates or wraps a segment details layout made of a WebView, a progress bar and a Toolbar
 * inside a LinearLayout root. bind resolves content_web_view, progress_bar and toolbar in that
 * order and throws a NullPointerException that names the first one absent. If all three are found,
 * it casts the root and builds the binding.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;

public final class MainFragmentSegmentDetailsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final WebView contentWebView;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * This is the AndroidX appcompat Toolbar; a platform android.widget.Toolbar under the toolbar id
   * fails the typed assignment in bind with ClassCastException.
   */
  @NonNull
  public final Toolbar toolbar;

  private MainFragmentSegmentDetailsBinding(@NonNull LinearLayout rootView,
      @NonNull WebView contentWebView, @NonNull ProgressBar progressBar, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.contentWebView = contentWebView;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainFragmentSegmentDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainFragmentSegmentDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable final ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the LinearLayout root is returned; attachToParent true relies on
    // parent being non-null.
    final View root = inflater.inflate(R.layout.main_fragment_segment_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainFragmentSegmentDetailsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.content_web_view;
      WebView contentWebView = ViewBindings.findChildViewById(rootView, id);
      if (contentWebView == null) {
        break missingId;
      }

      // The lookup is scoped to views below this root, so a progress_bar id used by other layouts
      // elsewhere in the window never matches here.
      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new MainFragmentSegmentDetailsBinding((LinearLayout) rootView, contentWebView,
          progressBar, toolbar);
    }
    // Only one id is ever reported: a layout lacking all three children names content_web_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
