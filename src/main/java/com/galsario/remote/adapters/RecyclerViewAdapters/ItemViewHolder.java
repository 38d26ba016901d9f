/*
 * Caches a generic row's container, title and icon views once, so they can be filled without
 * repeated lookups.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.AppResources;

public class ItemViewHolder extends RecyclerView.ViewHolder {

    public View container;
    public TextView titleView;
    public ImageView iconView;

    public ItemViewHolder(View itemView) {
        super(itemView);
        bindViews();
    }

    /**
     * Runs once, from the constructor. Any id not found in the layout leaves its field null.
     */
    private void bindViews() {
        container = itemView.findViewById(AppResources.Id.item_container);
        titleView = itemView.findViewById(AppResources.Id.item_title);
        iconView = itemView.findViewById(AppResources.Id.item_icon);
    }
}
