/*
 * Shows a caller-supplied list of XpadGridIcon entries as a seven-column grid of image cells and
 * reports taps to a PickerListener. addItems appends to an internal list that the adapter reads at
 * bind time, and onCreateView inflates the binding and attaches that adapter. Each cell is an
 * ImageView tagged with its icon, and a tap passes the view to the listener so the icon can be
 * read from the tag. Cells get LIST_ICON_BACKGROUND, which is removed only for the empty icon.
 */
package com.galsario.remote.xpad;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import resources.AppResourceIds;
import app.ui.binding2.RecyclerViewBinding;
import xpad.grid.XpadGridIcon;

import java.util.ArrayList;
import java.util.List;

public class ListIconPickerFragment extends Fragment {

    /**
     * Owned by the fragment and only grown: entries are appended, never removed, and duplicates
     * are kept.
     */
    private final List<XpadGridIcon> items = new ArrayList<>();
    private RecyclerViewBinding binding;
    private PickerListener listener;

    /**
     * Copies the given entries onto the end of the list; nothing here tells the adapter about
     * them, so the grid learns of them only when it next binds or counts items.
     */
    public void addItems(List<XpadGridIcon> items) {
        this.items.addAll(items);
    }

    /**
     * Null is allowed and makes taps do nothing.
     */
    public void setListener(PickerListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup parent,
                             @Nullable Bundle savedInstanceState) {
        binding = RecyclerViewBinding.inflate(inflater);
        binding.list.setLayoutManager(new GridLayoutManager(getContext(), 7));
        binding.list.setAdapter(new ListIconAdapter());
        return binding.getRoot();
    }

    private  class ListIconAdapter extends RecyclerView.Adapter<ListIconViewHolder> {

        @NonNull
        @Override
        public ListIconViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // -2 is WRAP_CONTENT, so the cell sizes to its image.
            imageView.setLayoutParams(new RecyclerView.LayoutParams(-2, -2));

            ListIconViewHolder viewHolder = new ListIconViewHolder(imageView);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSelected(v);
                    }
                }
            });
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull ListIconViewHolder holder, int position) {
            // Reads the live list, so position must stay below items.size(), which is what
            // getItemCount reports.
            holder.icon = items.get(position);
            holder.bind();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private static class ListIconViewHolder extends RecyclerView.ViewHolder {
        private XpadGridIcon icon;
        private final ImageView imageView;

        public ListIconViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = (ImageView) itemView;
        }

        private void bind() {
            imageView.setImageResource(icon.resourceId);
            // Set on every bind before the empty check, so a recycled view that last showed the
            // empty icon gets its background back.
            imageView.setBackgroundResource(AppResourceIds.Drawable.LIST_ICON_BACKGROUND);
            imageView.setTag(icon);
            if (icon.resourceId == AppResourceIds.Drawable.EMPTY_ICON)
                imageView.setBackgroundResource(0);
        }
    }
}
