/*
 * Shows caller-supplied GridItems in a seven-column grid, as images or, when iconRes is 0, as
 * styled text, and reports taps to a PickerListener. The adapter uses each item's iconRes as its
 * view type: type 0 creates a text cell and any other value an image cell. bind branches on the
 * same test, which keeps holder and item in step. Each bound view carries its GridItem as its tag,
 * and that tag is how the listener, given only the view, learns what was picked.
 */
package com.galsario.remote.xpad;

import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources4.Res;
import app.ui.binding2.RecyclerViewBinding;

import java.util.ArrayList;
import java.util.List;

public class ItemGridFragment extends Fragment {
    private RecyclerViewBinding binding;
    private final List<GridItem> items = new ArrayList<>();

    private PickerListener listener;

    public ItemGridFragment() {
    }

    public void addItems(List<GridItem> items) {
        // Appends without notifying any adapter; the grid reads the list when its adapter is
        // created in onCreateView.
        this.items.addAll(items);
    }

    public void setListener(PickerListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.binding = RecyclerViewBinding.inflate(inflater);
        this.binding.list.setLayoutManager(new GridLayoutManager(getContext(), 7));
        this.binding.list.setAdapter(new ItemGridAdapter());

        return binding.getRoot();
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * Only one of textView and imageView is set, depending on which constructor built the
         * holder.
         */
        private TextView  textView;
        private ImageView imageView;
        private GridItem  item;

        public ItemViewHolder(@NonNull ImageView itemView) {
            super(itemView);
            this.imageView = itemView;
        }

        public ItemViewHolder(@NonNull TextView itemView) {
            super(itemView);
            this.textView = itemView;
        }

        private void bind() {
            // This is the same test that chooses the view type, so the view used here is the one
            // the holder was built with.
            if (item.iconRes == 0) {
                this.textView.setText(item.label);
                this.textView.setTag(item);
                textView.setBackgroundResource(Res.Drawable.item_cell_background);
            } else {
                this.imageView.setImageResource(item.iconRes);
                this.imageView.setTag(item);
                imageView.setBackgroundResource(Res.Drawable.item_cell_background);
            }
        }
    }


    private class ItemGridAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        public ItemGridAdapter() {
        }

        @Override
        public int getItemViewType(int position) {
            // Each distinct icon id forms its own view type, so holders are recycled only between
            // items with the same icon; 0 marks a text cell.
            return items.get(position).iconRes;
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            holder.item = items.get(position);
            holder.bind();
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            if (viewType == 0) {
                // Wrapping the context in the grid text style lets the theme style this TextView,
                // since no attribute set or default style attribute is passed.
                TextView textView = new TextView(
                        new ContextThemeWrapper(parent.getContext(), Res.Style.grid_item_text), null, 0);
                textView.setLayoutParams(new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.WRAP_CONTENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT));

                ItemViewHolder holder = new ItemViewHolder(textView);

                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // The listener is read at click time, so one set after the cells exist
                            // still receives taps.
                            listener.onSelected(v);
                        }
                    }
                });

                return holder;
            }

            // Any non-zero view type yields an image cell; its image and background are set later
            // in bind.
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setLayoutParams(new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.WRAP_CONTENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT));

            ItemViewHolder holder = new ItemViewHolder(imageView);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSelected(v);
                    }
                }
            });

            return holder;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }


}
