/*
 * Inflates or wraps the pledge center image layout, whose one required child is an ImageView under
 * pledge_image_view. bind looks that child up below the root and throws a NullPointerException
 * naming the id if it is absent. Otherwise it casts the root to FrameLayout and returns the
 * binding.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;

public final class LayoutPledgeCenterImageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView pledgeImageView;

  private LayoutPledgeCenterImageBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView pledgeImageView) {
    this.rootView = rootView;
    this.pledgeImageView = pledgeImageView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPledgeCenterImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPledgeCenterImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable final ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the FrameLayout root itself is returned; attaching by hand
    // afterwards needs a non-null parent.
    final View root = inflater.inflate(R.layout.layout_pledge_center_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPledgeCenterImageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.pledge_image_view;
      ImageView pledgeImageView = ViewBindings.findChildViewById(rootView, id);
      if (pledgeImageView == null) {
        break missingId;
      }

      // A root of any type other than FrameLayout fails this cast with ClassCastException, even
      // when the image view was found.
      return new LayoutPledgeCenterImageBinding((FrameLayout) rootView, pledgeImageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
