/*
 * Inflates or wraps the expanded player panel and holds typed references to its fourteen child
 * views, one of which is itself a binding for the separator layout. inflate calls bind after
 * inflating. bind finds each child below the root in field order, stops at the first one missing
 * and throws with that id's name. A returned binding therefore has every field filled, including a
 * separator binding built from the view found under seekBarSeparator.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;
import com.calravel.pma.feature.player.view.HoloCircularProgressBar;

public final class LayoutPlayerExpandedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView closePanelIcon;

  /**
   * Custom view type from the player feature; the layout must declare this class or a subclass
   * under holoCircularBufferProgress, or the typed assignment in bind fails with
   * ClassCastException.
   */
  @NonNull
  public final HoloCircularProgressBar holoCircularBufferProgress;

  /**
   * Looked up under media_route_button, not under an id spelled like the field name, so renaming
   * that id in the layout means changing bind as well.
   */
  @NonNull
  public final MediaRouteButton mediaRouteButton;

  @NonNull
  public final ImageView next;

  @NonNull
  public final ImageView nextBtn;

  @NonNull
  public final ImageView playPause;

  @NonNull
  public final LinearLayout playerControls;

  @NonNull
  public final ImageView prev;

  @NonNull
  public final ImageView prevBtn;

  /**
   * Despite its name this is a FragmentContainerView: the seek control is whatever fragment is
   * placed in this container, not a widget held here.
   */
  @NonNull
  public final FragmentContainerView seekBar;

  /**
   * Holds the nested separator binding rather than a raw view; its getRoot() returns the view
   * found under seekBarSeparator.
   */
  @NonNull
  public final LayoutPlayerSeparatorBinding seekBarSeparator;

  @NonNull
  public final ImageView sharePanel;

  @NonNull
  public final ImageView stop;

  @NonNull
  public final ImageView switchToLive;

  private LayoutPlayerExpandedBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView closePanelIcon,
      @NonNull HoloCircularProgressBar holoCircularBufferProgress,
      @NonNull MediaRouteButton mediaRouteButton, @NonNull ImageView next,
      @NonNull ImageView nextBtn, @NonNull ImageView playPause,
      @NonNull LinearLayout playerControls, @NonNull ImageView prev, @NonNull ImageView prevBtn,
      @NonNull FragmentContainerView seekBar,
      @NonNull LayoutPlayerSeparatorBinding seekBarSeparator, @NonNull ImageView sharePanel,
      @NonNull ImageView stop, @NonNull ImageView switchToLive) {
    this.rootView = rootView;
    this.closePanelIcon = closePanelIcon;
    this.holoCircularBufferProgress = holoCircularBufferProgress;
    this.mediaRouteButton = mediaRouteButton;
    this.next = next;
    this.nextBtn = nextBtn;
    this.playPause = playPause;
    this.playerControls = playerControls;
    this.prev = prev;
    this.prevBtn = prevBtn;
    this.seekBar = seekBar;
    this.seekBarSeparator = seekBarSeparator;
    this.sharePanel = sharePanel;
    this.stop = stop;
    this.switchToLive = switchToLive;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPlayerExpandedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPlayerExpandedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable final ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned root is the panel itself; attachToParent true needs
    // a non-null parent for the addView below.
    final View root = inflater.inflate(R.layout.layout_player_expanded, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPlayerExpandedBinding bind(@NonNull View rootView) {
    int id;
    // id is set before every lookup so that, after a break, it names the first of the fourteen
    // children that was not found.
    missingId: {
      id = R.id.closePanelIcon;
      ImageView closePanelIcon = ViewBindings.findChildViewById(rootView, id);
      if (closePanelIcon == null) {
        break missingId;
      }

      id = R.id.holoCircularBufferProgress;
      HoloCircularProgressBar holoCircularBufferProgress = ViewBindings.findChildViewById(rootView, id);
      if (holoCircularBufferProgress == null) {
        break missingId;
      }

      id = R.id.media_route_button;
      MediaRouteButton mediaRouteButton = ViewBindings.findChildViewById(rootView, id);
      if (mediaRouteButton == null) {
        break missingId;
      }

      id = R.id.next;
      ImageView next = ViewBindings.findChildViewById(rootView, id);
      if (next == null) {
        break missingId;
      }

      id = R.id.nextBtn;
      ImageView nextBtn = ViewBindings.findChildViewById(rootView, id);
      if (nextBtn == null) {
        break missingId;
      }

      id = R.id.playPause;
      ImageView playPause = ViewBindings.findChildViewById(rootView, id);
      if (playPause == null) {
        break missingId;
      }

      id = R.id.playerControls;
      LinearLayout playerControls = ViewBindings.findChildViewById(rootView, id);
      if (playerControls == null) {
        break missingId;
      }

      id = R.id.prev;
      ImageView prev = ViewBindings.findChildViewById(rootView, id);
      if (prev == null) {
        break missingId;
      }

      id = R.id.prevBtn;
      ImageView prevBtn = ViewBindings.findChildViewById(rootView, id);
      if (prevBtn == null) {
        break missingId;
      }

      id = R.id.seekBar;
      FragmentContainerView seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.seekBarSeparator;
      // Found as a plain View because only the separator binding wraps it; that bind adds no
      // lookups, so once this view exists the wrapping step cannot fail.
      View seekBarSeparator = ViewBindings.findChildViewById(rootView, id);
      if (seekBarSeparator == null) {
        break missingId;
      }
      LayoutPlayerSeparatorBinding binding_seekBarSeparator = LayoutPlayerSeparatorBinding.bind(seekBarSeparator);

      id = R.id.sharePanel;
      ImageView sharePanel = ViewBindings.findChildViewById(rootView, id);
      if (sharePanel == null) {
        break missingId;
      }

      id = R.id.stop;
      ImageView stop = ViewBindings.findChildViewById(rootView, id);
      if (stop == null) {
        break missingId;
      }

      id = R.id.switchToLive;
      ImageView switchToLive = ViewBindings.findChildViewById(rootView, id);
      if (switchToLive == null) {
        break missingId;
      }

      // The root must be a LinearLayout. The cast runs only after all children are found, so a
      // wrong root type shows as ClassCastException, not as a missing-view error.
      return new LayoutPlayerExpandedBinding((LinearLayout) rootView, closePanelIcon,
          holoCircularBufferProgress, mediaRouteButton, next, nextBtn, playPause, playerControls,
          prev, prevBtn, seekBar, binding_seekBarSeparator, sharePanel, stop, switchToLive);
    }
    // For example, a panel with everything but stop and switchToLive breaks at stop, the earlier
    // of the two, and the message names package:id/stop.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
