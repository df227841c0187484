/*
 * Wraps the inflated empty program-sheet item layout, whose root is a RelativeLayout, as a
 * ViewBinding; both inflate overloads lead into bind, which keeps only the root because the layout
 * exposes no child views.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.calravel.R;

public final class PbsProgramSheetItemEmptyBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private PbsProgramSheetItemEmptyBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PbsProgramSheetItemEmptyBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PbsProgramSheetItemEmptyBinding inflate(
      @NonNull LayoutInflater inflater,
      @Nullable final ViewGroup parent,
      boolean attachToParent) {
    // The view is inflated with attachToParent false, so parent only supplies layout params;
    // attaching is done explicitly below.
    final View root = inflater.inflate(R.layout.pbs_program_sheet_item_empty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PbsProgramSheetItemEmptyBinding bind(@NonNull View rootView) {
    // The @NonNull annotation is not checked at runtime, so a null view is rejected here with a
    // named exception.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new PbsProgramSheetItemEmptyBinding((RelativeLayout) rootView);
  }
}
