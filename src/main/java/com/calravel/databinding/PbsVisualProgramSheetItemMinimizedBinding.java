/*
 * Binds the minimized program-sheet item layout, rooted at a FrameLayout with no referenced
 * children; the one-argument inflate uses no parent and no attachment, and each path ends in bind.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.calravel.R;

public final class PbsVisualProgramSheetItemMinimizedBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private PbsVisualProgramSheetItemMinimizedBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PbsVisualProgramSheetItemMinimizedBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PbsVisualProgramSheetItemMinimizedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable final ViewGroup parent, boolean attachToParent) {
    // With a null parent, the root's own layout attributes from XML are not applied until it is
    // added to a container.
    final View root = inflater.inflate(R.layout.pbs_visual_program_sheet_item_minimized, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PbsVisualProgramSheetItemMinimizedBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any view passed in must be a FrameLayout, or this cast fails.
    return new PbsVisualProgramSheetItemMinimizedBinding((FrameLayout) rootView);
  }
}
