/*
 * Shows the fixed set of modifier icons in a seven-column grid and reports taps to a
 * PickerListener. The adapter binds each position to an XpadGridIcon and stores that icon as the
 * view's tag. The listener receives only the tapped view, so it reads the icon from that tag. The
 * listener field is read at click time, so a listener set after the view exists still takes
 * effect.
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

import app.resources4.Res;
import app.ui.binding2.RecyclerViewBinding;
import xpad.grid.XpadGridIcon;

public class IconGridFragment extends Fragment {
    private RecyclerViewBinding binding;
    private PickerListener listener;

    public IconGridFragment() {
    }

    public void setListener(PickerListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.binding = RecyclerViewBinding.inflate(inflater);
        // Seven icons per row.
        this.binding.list.setLayoutManager(new GridLayoutManager(getContext(), 7));
        this.binding.list.setAdapter(new IconGridAdapter());

        return binding.getRoot();
    }

    private class IconViewHolder extends RecyclerView.ViewHolder {
        private ImageView     imageView;
        private XpadGridIcon icon;

        public IconViewHolder(@NonNull View itemView) {
            super(itemView);
            this.imageView = (ImageView) itemView;
        }

        private void bind() {
            imageView.setImageResource(icon.resourceId);
            imageView.setTag(icon);

            // Both branches set a background because a recycled view keeps the one from its
            // previous icon. The blank icon gets none, so its cell looks empty.
            if (icon.resourceId == Res.Drawable.icon_blank) {
                imageView.setBackgroundResource(0);
            } else {
                imageView.setBackgroundResource(Res.Drawable.grid_cell_background);
            }
        }
    }

    private class IconGridAdapter extends RecyclerView.Adapter<IconViewHolder> {
        private final XpadGridIcon[] icons;

        public IconGridAdapter() {
            this.icons = XpadGridIcon.MODIFIER_ICONS;
        }

        @Override
        public void onBindViewHolder(@NonNull IconViewHolder holder, int position) {
            // The icon is assigned before bind, which reads it.
            holder.icon = icons[position];
            holder.bind();
        }

        @NonNull
        @Override
        public IconViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final ImageView imageView = new ImageView(parent.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setLayoutParams(new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.WRAP_CONTENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT));
            // Default cell background, which bind removes for the blank icon.
            imageView.setBackgroundResource(Res.Drawable.grid_cell_background);

            final IconViewHolder holder = new IconViewHolder(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The tapped view is passed rather than a position, and its tag holds the
                        // bound icon.
                        listener.onSelected(v);
                    }
                }
            });
            return holder;
        }

        @Override
        public int getItemCount() {
            return icons.length;
        }
    }

}
