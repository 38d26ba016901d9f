/*
 * Gives typed access to the message_dialog layout: a ConstraintLayout with a close icon, a message
 * icon, a title and a body text. inflate builds the layout and passes its root to bind. bind
 * resolves each child by ID and either builds the binding or throws, naming the first missing
 * view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources.Id;
import com.galsario.remote.AppResources.Layout2;

public final class MessageDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  /**
   * Bound from Id.msg_close as an ImageView, not a button, so any click handling is attached to
   * the image itself.
   */
  @NonNull
  public final ImageView closeIcon;

  @NonNull
  public final ImageView messageIcon;

  @NonNull
  public final TextView titleText;

  /**
   * Bound from Id.msg_txt.
   */
  @NonNull
  public final TextView bodyText;

  private MessageDialogBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView closeIcon,
      @NonNull ImageView messageIcon, @NonNull TextView titleText, @NonNull TextView bodyText) {
    this.root = rootView;
    this.closeIcon = closeIcon;
    this.messageIcon = messageIcon;
    this.titleText = titleText;
    this.bodyText = bodyText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static MessageDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MessageDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that bind receives the layout root; attaching with
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(Layout2.message_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessageDialogBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its ID.
    int id;
    // Checks msg_close, msg_icon, msg_title and msg_txt in that order; for example, with only
    // msg_title missing, id is Id.msg_title at the break.
    missingId: {
      id = Id.msg_close;
      ImageView closeIcon = ViewBindings.findChildViewById(rootView, id);
      if (closeIcon == null) {
        break missingId;
      }

      id = Id.msg_icon;
      ImageView messageIcon = ViewBindings.findChildViewById(rootView, id);
      if (messageIcon == null) {
        break missingId;
      }

      id = Id.msg_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = Id.msg_txt;
      TextView bodyText = ViewBindings.findChildViewById(rootView, id);
      if (bodyText == null) {
        break missingId;
      }

      // The layout root must be a ConstraintLayout for this cast to succeed.
      return new MessageDialogBinding((ConstraintLayout) rootView, closeIcon, messageIcon,
          titleText, bodyText);
    }
    // Converts the numeric ID into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
