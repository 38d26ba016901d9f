/*
 * Holds the child views of one device list row, looked up once by id when the holder is built.
 * Binding code in the same package reads these package-private fields instead of searching the row
 * on every bind. Nothing here sets text, listeners or visibility; the adapter that binds the row
 * does all of that.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.AppResources;

/**
 * Every field is final and assigned only in the constructor, so a holder stays tied to the row
 * view it was built with, including after it is recycled for another item.
 */
public class DeviceViewHolder extends RecyclerView.ViewHolder {
  final ImageView iconView;
  final TextView titleView;
  final TextView subtitleView;
  final TextView tagView;
  final TextView extraView;
  final ImageButton menuButton;
  final View topDivider;
  final View bottomDivider;

  final ImageButton favoriteButton;
  final ImageButton actionButton;
  final ImageButton editButton;
  final ImageButton copyButton;
  final ImageButton shareButton;

  final View headerView;
  final TextView primaryText;
  final TextView secondaryText;
  final TextView tertiaryText;
  final TextView footerText;
  final TextView statusText;
  final CheckBox selectCheckBox;
  final ImageView avatarView;
  final ImageButton overflowButton;

  DeviceViewHolder(View itemView) {
    super(itemView);
    // Android's findViewById returns null when the inflated layout has no view with that id, so
    // any of these fields can be null on a layout without that view; binding code should check
    // before use.
    iconView = itemView.findViewById(AppResources.Id.device_icon);
    titleView = itemView.findViewById(AppResources.Id.device_title);
    subtitleView = itemView.findViewById(AppResources.Id.device_subtitle);
    tagView = itemView.findViewById(AppResources.Id.device_tag);
    extraView = itemView.findViewById(AppResources.Id.device_extra);
    menuButton = itemView.findViewById(AppResources.Id.device_menu);
    topDivider = itemView.findViewById(AppResources.Id.device_top_divider);
    bottomDivider = itemView.findViewById(AppResources.Id.device_bottom_divider);

    favoriteButton = itemView.findViewById(AppResources.Id.favorite_button);
    actionButton = itemView.findViewById(AppResources.Id.action_button);
    editButton = itemView.findViewById(AppResources.Id.edit_button);
    copyButton = itemView.findViewById(AppResources.Id.copy_button);
    shareButton = itemView.findViewById(AppResources.Id.share_button);

    headerView = itemView.findViewById(AppResources.Id.device_header);
    primaryText = itemView.findViewById(AppResources.Id.primary_text);
    secondaryText = itemView.findViewById(AppResources.Id.secondary_text);
    tertiaryText = itemView.findViewById(AppResources.Id.tertiary_text);
    footerText = itemView.findViewById(AppResources.Id.footer_text);
    statusText = itemView.findViewById(AppResources.Id.status_text);
    selectCheckBox = itemView.findViewById(AppResources.Id.device_select);
    avatarView = itemView.findViewById(AppResources.Id.device_avatar);
    overflowButton = itemView.findViewById(AppResources.Id.overflow_button);
  }
}
