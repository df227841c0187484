/*
 * Inflates or wraps the collapsed player prompt layout and keeps typed references to its five
 * child views. Both inflate overloads end in bind, which is the only caller of the private
 * constructor. bind either finds all five children and returns, or throws, so a returned binding
 * never holds a null field.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;

public final class LayoutPlayerCollapsedPromptBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView cancel;

  @NonNull
  public final TextView promptMessage;

  @NonNull
  public final LinearLayout promptPanel;

  @NonNull
  public final ImageView promptPlayButton;

  @NonNull
  public final TextView promptTitle;

  private LayoutPlayerCollapsedPromptBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView cancel, @NonNull TextView promptMessage, @NonNull LinearLayout promptPanel,
      @NonNull ImageView promptPlayButton, @NonNull TextView promptTitle) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.promptMessage = promptMessage;
    this.promptPanel = promptPanel;
    this.promptPlayButton = promptPlayButton;
    this.promptTitle = promptTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPlayerCollapsedPromptBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPlayerCollapsedPromptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable final ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the layout's own root rather than the parent. The
    // parent still supplies layout params, and attaching is done by hand below, which needs a
    // non-null parent when attachToParent is true.
    final View root = inflater.inflate(R.layout.layout_player_collapsed_prompt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPlayerCollapsedPromptBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first stores its id, so a break leaves id naming the first child not found,
    // checked in field order from cancel to promptTitle.
    missingId: {
      id = R.id.cancel;
      ImageView cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.promptMessage;
      TextView promptMessage = ViewBindings.findChildViewById(rootView, id);
      if (promptMessage == null) {
        break missingId;
      }

      id = R.id.promptPanel;
      LinearLayout promptPanel = ViewBindings.findChildViewById(rootView, id);
      if (promptPanel == null) {
        break missingId;
      }

      id = R.id.promptPlayButton;
      ImageView promptPlayButton = ViewBindings.findChildViewById(rootView, id);
      if (promptPlayButton == null) {
        break missingId;
      }

      id = R.id.promptTitle;
      TextView promptTitle = ViewBindings.findChildViewById(rootView, id);
      if (promptTitle == null) {
        break missingId;
      }

      return new LayoutPlayerCollapsedPromptBinding((FrameLayout) rootView, cancel, promptMessage,
          promptPanel, promptPlayButton, promptTitle);
    }
    // For example, a root that lacks only promptPanel breaks with id set to R.id.promptPanel, and
    // getResourceName renders that as package:id/promptPanel in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
