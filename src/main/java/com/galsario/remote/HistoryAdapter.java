/*
 * Feeds a RecyclerView with history entries, re-sorting them by ascending timestamp after every
 * add or remove and then redrawing the whole list. Each entry's type picks one of two row layouts:
 * getItemViewType returns the type's ordinal, and onCreateViewHolder turns that number back into
 * the enum. Binding fills the icon, title and subtitle views that both layouts share. The title
 * format depends on the type, and each row view is tagged with its entry.
 */
package com.galsario.remote;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {

    /**
     * Never null after construction, and possibly the caller's own list, which the adapter then
     * mutates in place.
     */
    private List<HistoryItem> items = null;

    public HistoryAdapter() {
        this(null);
    }

    /**
     * The list is kept by reference, not copied, and is not sorted here; it is first sorted when
     * addItem or removeItem runs.
     */
    public HistoryAdapter(List<HistoryItem> list) {
        items = list;
        if(items == null) items = new ArrayList<>();
    }

    public void addItem(HistoryItem item){
        items.add(item);
        // Sorting after each insert keeps positions in timestamp order; notifyDataSetChanged
        // rebinds every row because the new item's position is not tracked.
        Collections.sort(items);
        notifyDataSetChanged();
    }

    public void removeItem(HistoryItem item){
        // HistoryItem does not override equals, so only the same instance is removed; an
        // identical-looking copy leaves the list unchanged.
        items.remove(item);
        Collections.sort(items);
        notifyDataSetChanged();
    }

    public void clearItems(boolean refresh){
        items.clear();
        // With refresh false the RecyclerView is not told, so the caller must notify it before the
        // view next lays out the now-empty list.
        if(refresh)
            notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v ;
        // viewType is the ordinal from getItemViewType; for example, 1 maps to REMOTE. Any type
        // other than LOCAL gets the remote layout.
        HistoryItem.ItemType type = HistoryItem.ItemType.values()[viewType];

        switch(type){
            case LOCAL:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.history_item_local, parent, false);
                break;
            case REMOTE:
            default:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.history_item_remote, parent, false);
                break;
        }
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        HistoryItem item = items.get(position);

        switch(item.type){
            case LOCAL:
                holder.title.setText(Long.toString(item.timestamp));
                break;
            case REMOTE:
                // Locale.US fixes the digit format; author "ana" at timestamp 1500 shows as "ana -
                // 1500".
                holder.title.setText(String.format(Locale.US, "%s - %d", item.author, item.timestamp));
                break;
            default:
                break;
        }

        holder.subtitle.setText(item.content);
        // Clearing the icon when none is set matters because holders are recycled and would
        // otherwise keep an earlier entry's drawable.
        if(item.icon != null)
            holder.icon.setImageDrawable(item.icon);
        else
            holder.icon.setImageDrawable(null);

        // The tag lets code holding only the row view get back the bound entry.
        holder.itemView.setTag(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type.ordinal();
    }

    public static class HistoryItem implements Comparable<HistoryItem> {
        /**
         * Ordinals serve as view types, so reordering these constants changes which number selects
         * which layout.
         */
        enum ItemType{
            LOCAL,
            REMOTE,
        };

        @NonNull
        public ItemType type;
        @NonNull
        public String author;
        @Nullable
        public Drawable icon;
        @NonNull
        public long timestamp;
        @NonNull
        public String content;

        @Override
        public int compareTo(@NonNull HistoryItem item) {
            // Only the sign of the difference is returned; for example, 100 against 250 gives -150
            // and so -1, which puts older entries first.
            long diff = this.timestamp - item.timestamp;
            if(diff > 0)
                return 1;
            else if(diff < 0)
                return -1;
            else
                return 0;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("<@0x").append(Integer.toHexString(this.hashCode()));
            builder.append(" type:" + type);
            builder.append(" author:" + author);
            builder.append(" timestamp:" + timestamp);
            // A null icon prints as "0xnull".
            builder.append(" icon:0x" + (icon != null ? Integer.toHexString(icon.hashCode()) : null));
            builder.append(" content:<" + content + ">");

            return builder.toString();
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView subtitle;

        public ViewHolder(View v) {
            super(v);

            // Both row layouts must contain all three ids, because a missing one leaves its field
            // null and binding then fails with NullPointerException.
            icon = v.findViewById(R.id.icon);
            title = v.findViewById(R.id.title);
            subtitle = v.findViewById(R.id.subtitle);
        }
    }
}
