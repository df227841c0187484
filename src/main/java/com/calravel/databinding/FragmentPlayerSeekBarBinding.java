/*
 * Binds the fragment_player_seek_bar layout, a LinearLayout holding a SeekBar and two TextViews.
 * inflate creates the tree, and bind resolves bar, textLeft and textRight by id, throwing if one
 * is missing.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;

public final class FragmentPlayerSeekBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SeekBar bar;

  @NonNull
  public final TextView textLeft;

  @NonNull
  public final TextView textRight;

  private FragmentPlayerSeekBarBinding(@NonNull LinearLayout rootView, @NonNull SeekBar bar,
      @NonNull TextView textLeft, @NonNull TextView textRight) {
    this.rootView = rootView;
    this.bar = bar;
    this.textLeft = textLeft;
    this.textRight = textRight;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPlayerSeekBarBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPlayerSeekBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable final ViewGroup parent, boolean attachToParent) {
    final View root = inflater.inflate(R.layout.fragment_player_seek_bar, parent, false);
    if (attachToParent) {
      // Attached only after inflating with false, so the returned binding wraps the layout root; a
      // null parent here throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPlayerSeekBarBinding bind(@NonNull View rootView) {
    int id;
    // Checks run bar, textLeft, textRight; if textLeft is absent, id stays R.id.textLeft and the
    // message names it.
    missingId: {
      id = R.id.bar;
      SeekBar bar = ViewBindings.findChildViewById(rootView, id);
      if (bar == null) {
        break missingId;
      }

      id = R.id.textLeft;
      TextView textLeft = ViewBindings.findChildViewById(rootView, id);
      if (textLeft == null) {
        break missingId;
      }

      id = R.id.textRight;
      TextView textRight = ViewBindings.findChildViewById(rootView, id);
      if (textRight == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new FragmentPlayerSeekBarBinding((LinearLayout) rootView, bar, textLeft, textRight);
    }
    // Builds the message from the resource name of the id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
