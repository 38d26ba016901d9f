/*
 * Caches the views of a server list row and offers two chained setters that adjust the action,
 * hint and delete views from a count. The action, delete and hint views start hidden.
 * toggleVisibility decides whether action and hint show. setActionCount sets the hint text and the
 * action's enabled state, and shows delete only for counts of zero or below. Both return the
 * holder so calls can be chained.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.AppResources;

public class ServerItemViewHolder extends RecyclerView.ViewHolder {

    public View container;
    public TextView titleView;
    public TextView timeView;
    public TextView subtitleView;
    public ImageButton closeButton;
    public ImageButton deleteButton;
    public ImageView avatarView;
    public TextView actionView;
    public TextView hintView;
    public CheckBox checkBox;

    public ServerItemViewHolder(View itemView) {
        super(itemView);
        bindViews();
    }

    private void bindViews() {
        container = itemView.findViewById(AppResources.Id.server_item_container);
        titleView = itemView.findViewById(AppResources.Id.server_item_title);
        timeView = itemView.findViewById(AppResources.Id.server_item_time);
        subtitleView = itemView.findViewById(AppResources.Id.server_item_subtitle);
        avatarView = itemView.findViewById(AppResources.Id.server_item_avatar);
        actionView = itemView.findViewById(AppResources.Id.server_item_action);
        hintView = itemView.findViewById(AppResources.Id.server_item_hint);
        deleteButton = itemView.findViewById(AppResources.Id.server_item_delete);
        checkBox = itemView.findViewById(AppResources.Id.server_item_checkbox);
        closeButton = itemView.findViewById(AppResources.Id.server_item_close);

        // Starting hidden means these views appear only once the setters below run.
        actionView.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        hintView.setVisibility(View.GONE);
    }

    /**
     * Leaves the visibility of action and hint as it is. For example, 3 enables the action,
     * formats 3 into the hint and hides delete. A count of 0 disables the action and shows delete.
     */
    public ServerItemViewHolder setActionCount(int cpSize) {
        if (cpSize > 0) {
            actionView.setEnabled(true);
            hintView.setText(itemView.getContext().getResources().getString(AppResources.StringIds.item_count_hint, cpSize));
            deleteButton.setVisibility(View.GONE);
        } else {
            actionView.setEnabled(false);
            hintView.setText(itemView.getContext().getResources().getString(AppResources.StringIds.item_count_hint, cpSize));
            deleteButton.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * Positive counts show and enable the action and hint, while zero or below hides both. Delete
     * is hidden either way, so calling this after setActionCount hides a delete button that call
     * revealed.
     */
    public ServerItemViewHolder toggleVisibility(int cpSize) {
        if (cpSize > 0) {
            actionView.setVisibility(View.VISIBLE);
            actionView.setEnabled(true);
            hintView.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.GONE);
        } else {
            actionView.setVisibility(View.GONE);
            actionView.setEnabled(false);
            hintView.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        }
        return this;
    }
}
