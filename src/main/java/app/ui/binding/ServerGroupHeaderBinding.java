/*
 * Binds the header of a server group: title, counts, a connection-pool label, edit and refresh
 * buttons, a select-all checkbox and a more-actions icon, all under a ConstraintLayout root. That
 * root is also exposed as headerLayout. inflate inflates detached, optionally adds the view to a
 * parent, and calls bind. bind checks eight children in a fixed order and throws naming the first
 * one missing. A returned binding therefore always has every field non-null and tied to the one
 * header view tree.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

public final class ServerGroupHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView availableNumText;

  @NonNull
  public final TextView coonPoolText;

  @NonNull
  public final ImageButton editGroupButton;

  @NonNull
  public final CheckBox groupSelectAllBox;

  @NonNull
  public final ImageView headerActionMoreIcon;

  /**
   * Holds the root view itself, set by the cast inside bind rather than by a lookup.
   */
  @NonNull
  public final ConstraintLayout headerLayout;

  @NonNull
  public final TextView headerTitleText;

  @NonNull
  public final ImageButton refreshButton;

  @NonNull
  public final TextView serverItemsAmountText;

  private ServerGroupHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView availableNumText, @NonNull TextView coonPoolText,
      @NonNull ImageButton editGroupButton, @NonNull CheckBox groupSelectAllBox,
      @NonNull ImageView headerActionMoreIcon, @NonNull ConstraintLayout headerLayout,
      @NonNull TextView headerTitleText, @NonNull ImageButton refreshButton,
      @NonNull TextView serverItemsAmountText) {
    this.rootView = rootView;
    this.availableNumText = availableNumText;
    this.coonPoolText = coonPoolText;
    this.editGroupButton = editGroupButton;
    this.groupSelectAllBox = groupSelectAllBox;
    this.headerActionMoreIcon = headerActionMoreIcon;
    this.headerLayout = headerLayout;
    this.headerTitleText = headerTitleText;
    this.refreshButton = refreshButton;
    this.serverItemsAmountText = serverItemsAmountText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ServerGroupHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ServerGroupHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the header root; if attachToParent is true,
    // parent must be non-null.
    View root = inflater.inflate(AppResources.Layout.server_group_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ServerGroupHeaderBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found
    int id;
    // Lookups run in this order: available_num, coon_pool, edit_group, group_select_all,
    // header_action_more, header_title, refresh, server_items_amount. Only the first missing view
    // is reported.
    missingId: {
      id = AppResources.Id.available_num;
      TextView availableNumText = ViewBindings.findChildViewById(rootView, id);
      if (availableNumText == null) {
        break missingId;
      }

      id = AppResources.Id.coon_pool;
      TextView coonPoolText = ViewBindings.findChildViewById(rootView, id);
      if (coonPoolText == null) {
        break missingId;
      }

      id = AppResources.Id.edit_group;
      ImageButton editGroupButton = ViewBindings.findChildViewById(rootView, id);
      if (editGroupButton == null) {
        break missingId;
      }

      id = AppResources.Id.group_select_all;
      CheckBox groupSelectAllBox = ViewBindings.findChildViewById(rootView, id);
      if (groupSelectAllBox == null) {
        break missingId;
      }

      id = AppResources.Id.header_action_more;
      ImageView headerActionMoreIcon = ViewBindings.findChildViewById(rootView, id);
      if (headerActionMoreIcon == null) {
        break missingId;
      }

      // The root is cast between lookups, so a wrong root type is caught only after the first five
      // children are found. If any of those five is missing, the NullPointerException below is
      // thrown instead.
      ConstraintLayout headerLayout = (ConstraintLayout) rootView;

      id = AppResources.Id.header_title;
      TextView headerTitleText = ViewBindings.findChildViewById(rootView, id);
      if (headerTitleText == null) {
        break missingId;
      }

      id = AppResources.Id.refresh;
      ImageButton refreshButton = ViewBindings.findChildViewById(rootView, id);
      if (refreshButton == null) {
        break missingId;
      }

      id = AppResources.Id.server_items_amount;
      TextView serverItemsAmountText = ViewBindings.findChildViewById(rootView, id);
      if (serverItemsAmountText == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView and once through headerLayout, so both fields
      // point at the same object.
      return new ServerGroupHeaderBinding((ConstraintLayout) rootView, availableNumText,
          coonPoolText, editGroupButton, groupSelectAllBox, headerActionMoreIcon, headerLayout,
          headerTitleText, refreshButton, serverItemsAmountText);
    }
    // For example, a header lacking the refresh view reaches this point after finding the six
    // views before it, and the message carries the full resource name of refresh.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
