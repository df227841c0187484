/*
 * Wraps the separator layout, which has no child views that need references, so the binding holds
 * only its root. bind does no id lookup and accepts any View type.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.calravel.R;

public final class LayoutPlayerSeparatorBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private LayoutPlayerSeparatorBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPlayerSeparatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPlayerSeparatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable final ViewGroup parent, boolean attachToParent) {
    final View root = inflater.inflate(R.layout.layout_player_separator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPlayerSeparatorBinding bind(@NonNull View rootView) {
    // @NonNull is not enforced at run time, so this explicit check makes a null root fail here
    // with the message rootView instead of later.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new LayoutPlayerSeparatorBinding(rootView);
  }
}
