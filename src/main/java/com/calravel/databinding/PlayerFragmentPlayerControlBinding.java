/*
 * Binds the player control layout, a FrameLayout holding two included sections: the collapsed
 * prompt and the expanded panel. bind finds each section's root by id and passes it to that
 * section's own bind. One call therefore checks every view the two nested bindings require.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;

public final class PlayerFragmentPlayerControlBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LayoutPlayerCollapsedPromptBinding collapsedPrompt;

  @NonNull
  public final LayoutPlayerExpandedBinding expanded;

  private PlayerFragmentPlayerControlBinding(@NonNull FrameLayout rootView,
      @NonNull LayoutPlayerCollapsedPromptBinding collapsedPrompt,
      @NonNull LayoutPlayerExpandedBinding expanded) {
    this.rootView = rootView;
    this.collapsedPrompt = collapsedPrompt;
    this.expanded = expanded;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerFragmentPlayerControlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayerFragmentPlayerControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable final ViewGroup parent, boolean attachToParent) {
    final View root = inflater.inflate(R.layout.player_fragment_player_control, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerFragmentPlayerControlBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.collapsedPrompt;
      View collapsedPrompt = ViewBindings.findChildViewById(rootView, id);
      if (collapsedPrompt == null) {
        break missingId;
      }
      // The nested bind throws its own NullPointerException naming an inner id such as
      // promptTitle, and it also needs this view to be a FrameLayout; neither failure is caught
      // here.
      LayoutPlayerCollapsedPromptBinding binding_collapsedPrompt = LayoutPlayerCollapsedPromptBinding.bind(collapsedPrompt);

      // expanded is looked up only after the collapsed prompt bound fully, so a fault in the
      // prompt hides any fault in the expanded panel.
      id = R.id.expanded;
      View expanded = ViewBindings.findChildViewById(rootView, id);
      if (expanded == null) {
        break missingId;
      }
      // This nested bind requires the found view to be a LinearLayout and also binds the separator
      // inside it.
      LayoutPlayerExpandedBinding binding_expanded = LayoutPlayerExpandedBinding.bind(expanded);

      return new PlayerFragmentPlayerControlBinding((FrameLayout) rootView, binding_collapsedPrompt,
          binding_expanded);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
