/*
 * Shows the fixed FUNCTION_KEY_ICONS set as a seven-column grid of image cells and forwards each
 * tap to a PickerListener. onCreateView inflates the list binding and attaches an adapter that
 * creates an ImageView per cell and binds position n to array entry n. Each bind sets the
 * drawable, tags the view with its icon and chooses the background, clearing it for the empty
 * icon. A tap passes the tapped view to the listener, which reads the icon from the tag; the
 * listener is read when the tap happens, not when the cell is made.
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

public class ThirdIconPickerFragment extends Fragment {

    private RecyclerViewBinding binding;
    private PickerListener listener;

    /**
     * Null is accepted; taps are then dropped.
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
        // Seven icons fit in each row of the grid.
        binding.list.setLayoutManager(new GridLayoutManager(getContext(), 7));
        binding.list.setAdapter(new ThirdIconAdapter());
        return binding.getRoot();
    }

    private class ThirdIconAdapter extends RecyclerView.Adapter<ThirdIconViewHolder> {

        private final XpadGridIcon[] icons = XpadGridIcon.FUNCTION_KEY_ICONS;

        @NonNull
        @Override
        public ThirdIconViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // -2 is WRAP_CONTENT for width and height.
            imageView.setLayoutParams(new RecyclerView.LayoutParams(-2, -2));
            // Set when the view is created; bind removes it for the empty icon and restores it otherwise.
            imageView.setBackgroundResource(AppResourceIds.Drawable.ICON_BACKGROUND);

            ThirdIconViewHolder viewHolder = new ThirdIconViewHolder(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // The tapped view is passed on; its tag holds the icon bound to it.
                        listener.onSelected(view);
                    }
                }
            });
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull ThirdIconViewHolder holder, int position) {
            // Indexes the array directly; getItemCount keeps position below its length.
            holder.icon = icons[position];
            holder.bind();
        }

        @Override
        public int getItemCount() {
            return icons.length;
        }
    }

    private class ThirdIconViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
        private XpadGridIcon icon;
        private ImageView imageView;

        public ThirdIconViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = (ImageView) itemView;
        }

        /**
         * Runs for every bind, recycled views included, so the background is written in both
         * branches; otherwise a cell reused after showing the empty icon would stay bare.
         */
        private void bind() {
            imageView.setImageResource(icon.resourceId);
            imageView.setTag(icon);
            if (icon.resourceId == AppResourceIds.Drawable.EMPTY_ICON)
                imageView.setBackgroundResource(0);
            else
                imageView.setBackgroundResource(AppResourceIds.Drawable.ICON_BACKGROUND);
        }
    }
}
