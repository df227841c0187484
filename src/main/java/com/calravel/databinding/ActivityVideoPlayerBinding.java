/*
 * Connects the activity_video_player layout to typed fields. inflate builds the view tree and
 * passes it to bind, which looks up each required child by id and fails fast if any is absent.
 * Fields are final and set once, so a binding always reflects one inflated tree.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;
import com.calravel.pra.player.view.VideoPlayerView;

public final class ActivityVideoPlayerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView covePassportIcon;

  @NonNull
  public final TextView videoCollection;

  @NonNull
  public final TextView videoDescription;

  @NonNull
  public final LinearLayout videoDetails;

  @NonNull
  public final VideoPlayerView videoPlayerView;

  @NonNull
  public final TextView videoSubtitle;

  @NonNull
  public final TextView videoTitle;

  @NonNull
  public final LinearLayout videoViewHolder;

  /**
   * Private: instances come only from bind, which has checked every view for null first.
   */
  private ActivityVideoPlayerBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView covePassportIcon, @NonNull TextView videoCollection,
      @NonNull TextView videoDescription, @NonNull LinearLayout videoDetails,
      @NonNull VideoPlayerView videoPlayerView, @NonNull TextView videoSubtitle,
      @NonNull TextView videoTitle, @NonNull LinearLayout videoViewHolder) {
    this.rootView = rootView;
    this.covePassportIcon = covePassportIcon;
    this.videoCollection = videoCollection;
    this.videoDescription = videoDescription;
    this.videoDetails = videoDetails;
    this.videoPlayerView = videoPlayerView;
    this.videoSubtitle = videoSubtitle;
    this.videoTitle = videoTitle;
    this.videoViewHolder = videoViewHolder;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVideoPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVideoPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable final ViewGroup parent, boolean attachToParent) {
    // The parent, when given, supplies layout params for the root; attaching is done separately
    // below so bind always receives the layout root itself.
    final View root = inflater.inflate(R.layout.activity_video_player, parent, false);
    if (attachToParent) {
      // Setting attachToParent to true with a null parent throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVideoPlayerBinding bind(@NonNull View rootView) {
    // id holds the last id tried, so after a break it names the missing view.
    int id;
    // Every lookup that finds nothing breaks out of this labeled block, skipping the constructor
    // and reaching the exception below.
    missingId: {
      id = R.id.cove_passport_icon;
      // findChildViewById searches under rootView for the id.
      ImageView covePassportIcon = ViewBindings.findChildViewById(rootView, id);
      if (covePassportIcon == null) {
        break missingId;
      }

      id = R.id.video_collection;
      TextView videoCollection = ViewBindings.findChildViewById(rootView, id);
      if (videoCollection == null) {
        break missingId;
      }

      id = R.id.video_description;
      TextView videoDescription = ViewBindings.findChildViewById(rootView, id);
      if (videoDescription == null) {
        break missingId;
      }

      id = R.id.video_details;
      LinearLayout videoDetails = ViewBindings.findChildViewById(rootView, id);
      if (videoDetails == null) {
        break missingId;
      }

      id = R.id.video_player_view;
      VideoPlayerView videoPlayerView = ViewBindings.findChildViewById(rootView, id);
      if (videoPlayerView == null) {
        break missingId;
      }

      id = R.id.video_subtitle;
      TextView videoSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (videoSubtitle == null) {
        break missingId;
      }

      id = R.id.video_title;
      TextView videoTitle = ViewBindings.findChildViewById(rootView, id);
      if (videoTitle == null) {
        break missingId;
      }

      id = R.id.video_view_holder;
      LinearLayout videoViewHolder = ViewBindings.findChildViewById(rootView, id);
      if (videoViewHolder == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a LinearLayout.
      return new ActivityVideoPlayerBinding((LinearLayout) rootView, covePassportIcon,
          videoCollection, videoDescription, videoDetails, videoPlayerView, videoSubtitle,
          videoTitle, videoViewHolder);
    }
    // getResourceName gives the full package:type/entry name of the failing id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
