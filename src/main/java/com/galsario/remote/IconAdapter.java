/*
 * Shows a list of IconItem entries as icon-and-label rows in a RecyclerView and draws disabled
 * entries in gray instead of black. The adapter keeps the caller's list by reference rather than
 * copying it. setItems swaps in a new list and redraws every row, while clear empties the current
 * list in place.
 */
package com.galsario.remote;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class IconAdapter extends RecyclerView.Adapter<IconAdapter.IconViewHolder> {
    /**
     * Shared with the caller, so any change the caller makes to this list shows up here once a
     * notify method runs.
     */
    private List<IconItem> items;

    public IconAdapter(List<IconItem> items) {
        this.items = items;
    }

    @Override
    public IconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(AppResources.Layout2.icon_item, parent, false);
        return new IconViewHolder(v);
    }

    @Override
    public void onBindViewHolder(IconViewHolder holder, int position) {
        IconItem item = items.get(position);
        holder.icon.setImageResource(item.iconRes);
        holder.icon.setEnabled(item.enabled);
        holder.label.setText(item.label);
        // The tag lets code that handles clicks on a row get the bound IconItem back from the row
        // view.
        holder.itemView.setTag(item);
        // Both branches set the colors because recycled rows keep the previous item's tint and
        // text color, so a disabled item could otherwise show up black.
        if (item.enabled) {
            holder.icon.getDrawable().setTint(Color.BLACK);
            holder.label.setTextColor(Color.BLACK);
        } else {
            holder.icon.getDrawable().setTint(Color.GRAY);
            holder.label.setTextColor(Color.GRAY);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class IconViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView label;

        public IconViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(AppResources.Id.icon);
            label = itemView.findViewById(AppResources.Id.label);
        }
    }

    public static class IconItem {
        public int iconRes;
        @NonNull
        public String label;
        public boolean enabled;

        public IconItem(int iconRes, String label, boolean enabled) {
            this.iconRes = iconRes;
            this.label = label;
            this.enabled = enabled;
        }

        @Override
        public String toString() {
            return "<@0x" + Integer.toHexString(hashCode()) + " icon:" + iconRes + " name:<" + label + ">";
        }
    }

    public void setItems(List<IconItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Clears the shared list itself, so the caller's list is emptied too. Passing false lets the
     * caller delay the redraw until a later notify. A null list does nothing.
     */
    public void clear(boolean notifyDataSetChanged) {
        if (items != null) {
            items.clear();
            if (notifyDataSetChanged) {
                notifyDataSetChanged();
            }
        }
    }
}
