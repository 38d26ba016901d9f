/*
 * Gives typed access to thirteen required child views of a session item layout: an image button,
 * seven image views, a linear layout and four text views. The inflate overloads create the layout
 * and delegate to bind. bind looks up every child by ID and fails with an exception naming the
 * first ID it cannot find. Only bind calls the private constructor, and the binding holds the same
 * view objects for its lifetime.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

public final class ItemSessionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton moreButton;

  @NonNull
  public final ImageView callingCard;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ImageView pointIcon;

  @NonNull
  public final ImageView psaIcon;

  @NonNull
  public final ImageView selfTechIcon;

  @NonNull
  public final ImageView supportIcon;

  @NonNull
  public final ImageView technicianIcon;

  @NonNull
  public final TextView channelText;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final LinearLayout titleLayout;

  /**
   * Parameters follow the lookup order in bind, not the field declaration order. Because seven are
   * ImageView and four are TextView, swapping two arguments of the same type still compiles and
   * silently wires the wrong view.
   */
  private ItemSessionBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton moreButton,
      @NonNull ImageView callingCard, @NonNull ImageView icon, @NonNull ImageView psaIcon,
      @NonNull ImageView selfTechIcon, @NonNull ImageView supportIcon,
      @NonNull ImageView technicianIcon, @NonNull LinearLayout titleLayout,
      @NonNull ImageView pointIcon, @NonNull TextView channelText, @NonNull TextView nameText,
      @NonNull TextView statusText, @NonNull TextView timeText) {
    this.rootView = rootView;
    this.moreButton = moreButton;
    this.callingCard = callingCard;
    this.icon = icon;
    this.psaIcon = psaIcon;
    this.selfTechIcon = selfTechIcon;
    this.supportIcon = supportIcon;
    this.technicianIcon = technicianIcon;
    this.titleLayout = titleLayout;
    this.pointIcon = pointIcon;
    this.channelText = channelText;
    this.nameText = nameText;
    this.statusText = statusText;
    this.timeText = timeText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSessionBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSessionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here, and attaching happens below. A non-null parent
    // is required when attachToParent is true.
    View root = inflater.inflate(AppResources.Layout2.item_session, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSessionBinding bind(@NonNull View rootView) {
    // id is reassigned before every lookup, so after a break it holds the ID that produced null.
    // With several views missing, the message names the earliest one in this sequence.
    int id;
    missingId: {
      id = AppResources.Id.ib_more;
      // The lookup searches the root's descendants and returns null instead of throwing when
      // nothing matches, which is what lets each step branch out on null.
      ImageButton moreButton = ViewBindings.findChildViewById(rootView, id);
      if (moreButton == null) {
        break missingId;
      }

      id = AppResources.Id.iv_calling_card;
      ImageView callingCard = ViewBindings.findChildViewById(rootView, id);
      if (callingCard == null) {
        break missingId;
      }

      id = AppResources.Id.iv_icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = AppResources.Id.iv_psa;
      ImageView psaIcon = ViewBindings.findChildViewById(rootView, id);
      if (psaIcon == null) {
        break missingId;
      }

      id = AppResources.Id.iv_self_tech;
      ImageView selfTechIcon = ViewBindings.findChildViewById(rootView, id);
      if (selfTechIcon == null) {
        break missingId;
      }

      id = AppResources.Id.iv_support;
      ImageView supportIcon = ViewBindings.findChildViewById(rootView, id);
      if (supportIcon == null) {
        break missingId;
      }

      id = AppResources.Id.iv_technician;
      ImageView technicianIcon = ViewBindings.findChildViewById(rootView, id);
      if (technicianIcon == null) {
        break missingId;
      }

      id = AppResources.Id.layout_title;
      LinearLayout titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      id = AppResources.Id.point;
      ImageView pointIcon = ViewBindings.findChildViewById(rootView, id);
      if (pointIcon == null) {
        break missingId;
      }

      id = AppResources.Id.tv_channel;
      TextView channelText = ViewBindings.findChildViewById(rootView, id);
      if (channelText == null) {
        break missingId;
      }

      id = AppResources.Id.tv_name;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = AppResources.Id.tv_status;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = AppResources.Id.tv_time;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      // The root must itself be a ConstraintLayout, otherwise this cast throws ClassCastException
      // even after all thirteen lookups have succeeded.
      return new ItemSessionBinding((ConstraintLayout) rootView, moreButton, callingCard, icon,
          psaIcon, selfTechIcon, supportIcon, technicianIcon, titleLayout, pointIcon, channelText,
          nameText, statusText, timeText);
    }
    // This is only reached by a break, and resolving the resource name turns the numeric ID into a
    // readable entry name for the thrown NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
