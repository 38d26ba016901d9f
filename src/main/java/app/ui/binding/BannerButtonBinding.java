/*
 * Wraps one inflated banner layout so callers reach its root ConstraintLayout, its icon button and
 * its message text through typed fields instead of repeated lookups. Both inflate overloads funnel
 * into bind. bind casts the root, looks up each required child by id, and then either builds the
 * binding or throws naming the first child it could not find. All fields are final and set once in
 * the constructor, so a binding keeps pointing at the view tree it was first bound to.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

public final class BannerButtonBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds the same object as rootView, because the layout root itself serves as the banner
   * container.
   */
  @NonNull
  public final ConstraintLayout bannerLayout;

  @NonNull
  public final ImageButton buttonIconButton;

  @NonNull
  public final TextView messageText;

  private BannerButtonBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout bannerLayout, @NonNull ImageButton buttonIconButton,
      @NonNull TextView messageText) {
    this.rootView = rootView;
    this.bannerLayout = bannerLayout;
    this.buttonIconButton = buttonIconButton;
    this.messageText = messageText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BannerButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BannerButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root rather than the parent,
    // which is the view bind needs. The parent still supplies layout params. When attachToParent
    // is true, parent must be non-null for the addView below.
    View root = inflater.inflate(AppResources.Layout.banner_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BannerButtonBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found
    int id;
    missingId: {
      ConstraintLayout bannerLayout = (ConstraintLayout) rootView;

      // Each lookup sets id first, so a break leaves id naming exactly the view that was missing.
      // For example, if the icon is found but the message is absent, the exception names the
      // message id.
      id = AppResources.Id.button_icon;
      ImageButton buttonIconButton = ViewBindings.findChildViewById(rootView, id);
      if (buttonIconButton == null) {
        break missingId;
      }

      id = AppResources.Id.message;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      return new BannerButtonBinding((ConstraintLayout) rootView, bannerLayout, buttonIconButton,
          messageText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
