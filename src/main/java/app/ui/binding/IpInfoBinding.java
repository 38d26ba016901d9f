/*
 * Wraps the inflated ip_info layout, holding typed references to its title and detail texts, the
 * lan and wan texts with their values, an image and an inner constraint layout. inflate creates
 * the view and passes it to bind. bind finds each id under the root in a fixed order and throws
 * NullPointerException naming the first id that is missing. The itemContentContainer field is not
 * looked up at all; it is the root itself, so it and getRoot return the same object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

public final class IpInfoBinding implements ViewBinding {
  /**
   * This field and itemContentContainer are both set from the same rootView in bind.
   */
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final ImageView ip;

  @NonNull
  public final ConstraintLayout ipLayout;

  /**
   * Refers to the root LinearLayout, not to a child, so anything changed through it applies to the
   * whole layout.
   */
  @NonNull
  public final LinearLayout itemContentContainer;

  @NonNull
  public final TextView itemDeviceName;

  @NonNull
  public final TextView itemLoggedInUser;

  @NonNull
  public final TextView itemNotes;

  @NonNull
  public final TextView itemTitle;

  @NonNull
  public final TextView lan;

  @NonNull
  public final TextView lanValue;

  @NonNull
  public final TextView rdsAvailable;

  @NonNull
  public final TextView wan;

  @NonNull
  public final TextView wanValue;

  private IpInfoBinding(@NonNull LinearLayout rootView, @NonNull ImageView ip,
      @NonNull ConstraintLayout ipLayout, @NonNull LinearLayout itemContentContainer,
      @NonNull TextView itemDeviceName, @NonNull TextView itemLoggedInUser,
      @NonNull TextView itemNotes, @NonNull TextView itemTitle, @NonNull TextView lan,
      @NonNull TextView lanValue, @NonNull TextView rdsAvailable, @NonNull TextView wan,
      @NonNull TextView wanValue) {
    this.root = rootView;
    this.ip = ip;
    this.ipLayout = ipLayout;
    this.itemContentContainer = itemContentContainer;
    this.itemDeviceName = itemDeviceName;
    this.itemLoggedInUser = itemLoggedInUser;
    this.itemNotes = itemNotes;
    this.itemTitle = itemTitle;
    this.lan = lan;
    this.lanValue = lanValue;
    this.rdsAvailable = rdsAvailable;
    this.wan = wan;
    this.wanValue = wanValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static IpInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null when attachToParent is true, because addView is then called on it.
   */
  @NonNull
  public static IpInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(AppResources.Layout.ip_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IpInfoBinding bind(@NonNull View rootView) {
    // id holds the lookup that failed when the block is left by break.
    int id;
    missingId: {
      id = AppResources.Id.ip;
      ImageView ip = ViewBindings.findChildViewById(rootView, id);
      if (ip == null) {
        break missingId;
      }

      id = AppResources.Id.ip_layout;
      ConstraintLayout ipLayout = ViewBindings.findChildViewById(rootView, id);
      if (ipLayout == null) {
        break missingId;
      }

      // Taken from the root by cast instead of by lookup. findChildViewById searches only the
      // root's children and their descendants, so an id on the root itself would never be found
      // there. The cast throws ClassCastException if the root is not a LinearLayout, before the
      // remaining ids are checked.
      LinearLayout itemContentContainer = (LinearLayout) rootView;

      // From here the lookups continue in order; the first null stops the search and only that id
      // is reported.
      id = AppResources.Id.item_device_name;
      TextView itemDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (itemDeviceName == null) {
        break missingId;
      }

      id = AppResources.Id.item_logged_in_user;
      TextView itemLoggedInUser = ViewBindings.findChildViewById(rootView, id);
      if (itemLoggedInUser == null) {
        break missingId;
      }

      id = AppResources.Id.item_notes;
      TextView itemNotes = ViewBindings.findChildViewById(rootView, id);
      if (itemNotes == null) {
        break missingId;
      }

      id = AppResources.Id.item_title;
      TextView itemTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemTitle == null) {
        break missingId;
      }

      id = AppResources.Id.lan;
      TextView lan = ViewBindings.findChildViewById(rootView, id);
      if (lan == null) {
        break missingId;
      }

      id = AppResources.Id.lan_value;
      TextView lanValue = ViewBindings.findChildViewById(rootView, id);
      if (lanValue == null) {
        break missingId;
      }

      id = AppResources.Id.rds_available;
      TextView rdsAvailable = ViewBindings.findChildViewById(rootView, id);
      if (rdsAvailable == null) {
        break missingId;
      }

      id = AppResources.Id.wan;
      TextView wan = ViewBindings.findChildViewById(rootView, id);
      if (wan == null) {
        break missingId;
      }

      id = AppResources.Id.wan_value;
      TextView wanValue = ViewBindings.findChildViewById(rootView, id);
      if (wanValue == null) {
        break missingId;
      }

      // rootView is passed twice: once as the root and once as itemContentContainer.
      return new IpInfoBinding((LinearLayout) rootView, ip, ipLayout, itemContentContainer,
          itemDeviceName, itemLoggedInUser, itemNotes, itemTitle, lan, lanValue, rdsAvailable, wan,
          wanValue);
    }
    // getResourceName turns the id that failed into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
