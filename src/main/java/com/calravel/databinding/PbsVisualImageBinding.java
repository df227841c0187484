/*
 * Binds the image layout, whose root view is itself the ImageView; the binding has no child
 * fields, getRoot returns that image directly, and both inflate calls delegate to bind.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.calravel.R;

public final class PbsVisualImageBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  private PbsVisualImageBinding(@NonNull ImageView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static PbsVisualImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PbsVisualImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable final ViewGroup parent, boolean attachToParent) {
    // Parent is passed only for layout params; the view is added to it afterwards, and only when
    // attachToParent is true.
    final View root = inflater.inflate(R.layout.pbs_visual_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PbsVisualImageBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException if the given view is not an ImageView.
    return new PbsVisualImageBinding((ImageView) rootView);
  }
}
