/*
 * Wraps a layout whose root is itself a FragmentContainerView, exposing that root twice: as
 * getRoot() and as content. bind performs no id lookup, only a null check and casts.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import com.calravel.R;

public final class MainWebActivityBinding implements ViewBinding {
  @NonNull
  private final FragmentContainerView rootView;

  @NonNull
  public final FragmentContainerView content;

  private MainWebActivityBinding(@NonNull FragmentContainerView rootView,
      @NonNull FragmentContainerView content) {
    this.rootView = rootView;
    this.content = content;
  }

  @Override
  @NonNull
  public FragmentContainerView getRoot() {
    return rootView;
  }

  @NonNull
  public static MainWebActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainWebActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable final ViewGroup parent, boolean attachToParent) {
    final View root = inflater.inflate(R.layout.main_web_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainWebActivityBinding bind(@NonNull View rootView) {
    // The check turns a null root into an immediate NullPointerException with the message
    // rootView, since @NonNull alone does not stop it.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // content is the same object as rootView, so a root of any other type fails this cast with
    // ClassCastException; no child is searched.
    FragmentContainerView content = (FragmentContainerView) rootView;

    return new MainWebActivityBinding((FragmentContainerView) rootView, content);
  }
}
