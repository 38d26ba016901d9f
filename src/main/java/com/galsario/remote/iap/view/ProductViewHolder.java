/*
 * Holds the icon, title, description and link views of one plan row, taken once from the row's
 * view binding.
 */
package com.galsario.remote.iap.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.binding.ItemInfoBinding;

public class ProductViewHolder extends RecyclerView.ViewHolder {
    public final ImageView icon;
    public final TextView name;
    public final TextView description;
    public final TextView link;

    ProductViewHolder(View itemView) {
        super(itemView);

        // The binding is bound to a view that has already been inflated, so the holder only picks
        // out the four child views the adapter fills in.
        final ItemInfoBinding binding = ItemInfoBinding.bind(itemView);

        icon = binding.icon;
        name = binding.title;
        description = binding.description;
        link = binding.knowMoreBusinessLink;
    }
}
