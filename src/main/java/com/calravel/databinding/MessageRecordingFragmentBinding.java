/*
 * Inflates or wraps the message recording screen and holds typed references to its eight children,
 * two of which are nested bindings of the same recording button layout. bind looks the children up
 * below the LinearLayout root in field order and throws for the first one missing. For replay and
 * send it finds each include root as a plain View and hands it to the button binding's own bind,
 * so each button gets its own binding object built from its own root.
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
import com.calravel.pma.feature.messagerecording.view.AnimationView;

public final class MessageRecordingFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView audioRecordModeSwitch;

  @NonNull
  public final ImageView openVideoFromGallery;

  @NonNull
  public final TextView question;

  @NonNull
  public final ImageView recIv;

  /**
   * replay and send share one binding type; they differ only by the root view each was bound from,
   * found under the replay and send ids.
   */
  @NonNull
  public final LayoutMessageRecordingButtonBinding replay;

  @NonNull
  public final LayoutMessageRecordingButtonBinding send;

  /**
   * A custom view class that must be declared under the top id; another view type there makes the
   * typed assignment in bind throw ClassCastException.
   */
  @NonNull
  public final AnimationView top;

  @NonNull
  public final ImageView videoRecordModeSwitch;

  private MessageRecordingFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView audioRecordModeSwitch, @NonNull ImageView openVideoFromGallery,
      @NonNull TextView question, @NonNull ImageView recIv,
      @NonNull LayoutMessageRecordingButtonBinding replay,
      @NonNull LayoutMessageRecordingButtonBinding send, @NonNull AnimationView top,
      @NonNull ImageView videoRecordModeSwitch) {
    this.rootView = rootView;
    this.audioRecordModeSwitch = audioRecordModeSwitch;
    this.openVideoFromGallery = openVideoFromGallery;
    this.question = question;
    this.recIv = recIv;
    this.replay = replay;
    this.send = send;
    this.top = top;
    this.videoRecordModeSwitch = videoRecordModeSwitch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MessageRecordingFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MessageRecordingFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable final ViewGroup parent, boolean attachToParent) {
    final View root = inflater.inflate(R.layout.message_recording_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessageRecordingFragmentBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup, so after a break it holds the first missing id among the
    // eight, checked from audio_record_mode_switch to video_record_mode_switch.
    missingId: {
      id = R.id.audio_record_mode_switch;
      ImageView audioRecordModeSwitch = ViewBindings.findChildViewById(rootView, id);
      if (audioRecordModeSwitch == null) {
        break missingId;
      }

      id = R.id.open_video_from_gallery;
      ImageView openVideoFromGallery = ViewBindings.findChildViewById(rootView, id);
      if (openVideoFromGallery == null) {
        break missingId;
      }

      id = R.id.question;
      TextView question = ViewBindings.findChildViewById(rootView, id);
      if (question == null) {
        break missingId;
      }

      id = R.id.rec_iv;
      ImageView recIv = ViewBindings.findChildViewById(rootView, id);
      if (recIv == null) {
        break missingId;
      }

      id = R.id.replay;
      View replay = ViewBindings.findChildViewById(rootView, id);
      if (replay == null) {
        break missingId;
      }
      // Any exception thrown by the nested bind is not caught here, so it leaves this method
      // directly instead of going through the missing-view message below.
      LayoutMessageRecordingButtonBinding binding_replay = LayoutMessageRecordingButtonBinding.bind(replay);

      id = R.id.send;
      View send = ViewBindings.findChildViewById(rootView, id);
      if (send == null) {
        break missingId;
      }
      LayoutMessageRecordingButtonBinding binding_send = LayoutMessageRecordingButtonBinding.bind(send);

      id = R.id.top;
      AnimationView top = ViewBindings.findChildViewById(rootView, id);
      if (top == null) {
        break missingId;
      }

      id = R.id.video_record_mode_switch;
      ImageView videoRecordModeSwitch = ViewBindings.findChildViewById(rootView, id);
      if (videoRecordModeSwitch == null) {
        break missingId;
      }

      // Casting to LinearLayout happens last, after all children and both nested bindings
      // succeeded.
      return new MessageRecordingFragmentBinding((LinearLayout) rootView, audioRecordModeSwitch,
          openVideoFromGallery, question, recIv, binding_replay, binding_send, top,
          videoRecordModeSwitch);
    }
    // For example, a layout with every child but send reports package:id/send, and the replay
    // binding already built is discarded.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
