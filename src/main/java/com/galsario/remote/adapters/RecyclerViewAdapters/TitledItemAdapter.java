/*
 * Shows a list of titled items, each with a disconnect button, and reports row taps and button
 * taps to a single ItemListener. Items can be looked up by key, replaced as a whole, or removed
 * one at a time with an animated removal.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.binding.DisconnectItemBinding;

import java.util.ArrayList;
import java.util.List;

public class TitledItemAdapter extends RecyclerView.Adapter<TitledItemAdapter.ViewHolder> {

    private Context context;
    private List<Item> items;
    private ItemListener listener;

    public TitledItemAdapter(Context mContext) {
        this.context = mContext;
        items = new ArrayList<>();
    }

    /**
     * Returns the first index whose key equals the given key, or null when none matches; the key
     * argument itself must not be null.
     */
    public Integer indexOfKey(final String key) {
        for (int i = 0; i < items.size(); i++) {
            if (key.equals(items.get(i).key)) {
                return i;
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final TitledItemAdapter.Item item = items.get(position);

        holder.bind(item);

        TitledItemAdapter adapter = this;

        // The lambdas read adapter.listener at tap time, so a listener set after binding still
        // receives events, and taps are ignored while no listener is set.
        holder.itemView.setOnClickListener(view -> {
            if (adapter.listener != null) adapter.listener.onItemClick(item);
        });

        holder.binding.btDisconnect.setOnClickListener(view -> {
            if (adapter.listener != null) adapter.listener.onItemAction(item);
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the context passed to the constructor, not the parent's.
        DisconnectItemBinding binding = DisconnectItemBinding.inflate(
            LayoutInflater.from(context), parent, false);

        return new ViewHolder(binding);
    }

    /**
     * position must be a valid index; notifyItemRemoved lets the RecyclerView animate only that
     * row away.
     */
    public void removeAt(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    /**
     * A null or empty list clears every item, and the whole list is redrawn either way.
     */
    public void setItems(List<Item> data) {
        items.clear();
        if (data != null && !data.isEmpty()) {
            items.addAll(data);
        }

        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final DisconnectItemBinding binding;

        public ViewHolder(@NonNull DisconnectItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(Item item) {
            binding.tvName.setText(item.title);
        }
    }

    public interface ItemListener {
        void onItemClick(Item item);

        void onItemAction(Item item);
    }

    public static class Item {
        public final String title;
        public final String key;
        /**
         * Carried for callers; within this adapter only title and key are read.
         */
        public final long id;

        public Item(String title, String key, long id) {
            this.title = title;
            this.key = key;
            this.id = id;
        }
    }
}
