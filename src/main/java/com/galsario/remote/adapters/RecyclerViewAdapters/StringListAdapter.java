/*
 * Shows a fixed set of strings, one TextView row each, backed by either an array or a list chosen
 * by the constructor. getItem and getItemCount read the array first, then the list, and treat both
 * null as empty. A tap passes the string and its bind-time position to an optional listener.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import resources.AppResourceIds;

import java.util.List;

public class StringListAdapter extends RecyclerView.Adapter<StringListAdapter.StringViewHolder> {
    private final String[] array;
    private final List<String> items;
    private final OnStringClickListener listener;

    /**
     * The caller's array is held by reference; null gives an empty list.
     */
    public StringListAdapter(String[] items, OnStringClickListener listener) {
        this.array = items;
        this.items = null;
        this.listener = listener;
    }

    /**
     * The caller's list is held by reference and this adapter never calls notify, so whoever
     * changes the list must notify it.
     */
    public StringListAdapter(List<String> items, OnStringClickListener listener) {
        this.items = items;
        this.array = null;
        this.listener = listener;
    }

    private String getItem(int position) {
        if (array != null) {
            return array[position];
        } else if (items != null) {
            return items.get(position);
        } else {
            // Reached only when both sources are null, where getItemCount is 0.
            return null;
        }
    }

    @Override
    @NonNull
    public StringViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(AppResourceIds.Layout.item_string, parent, false);

        return new StringViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull StringViewHolder holder, final int position) {
        // Item and position are captured at bind time, so a tap reports those values even if the
        // list changed since without a rebind.
        final String item = getItem(position);
        holder.textView.setText(item);
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (array != null) {
            return array.length;
        } else if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    public static class StringViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public StringViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(AppResourceIds.Id.item_text);
        }
    }

    public interface OnStringClickListener {
        public void onItemClick(String item, int position);
    }
}
