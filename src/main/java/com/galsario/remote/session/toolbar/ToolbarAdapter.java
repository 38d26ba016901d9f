/*
 * Shows a list of display-policy items as checkable text rows in a RecyclerView and reports taps
 * through an optional listener. Each row's icon, label and checked state follow one precedence: a
 * forced item first, then a policy that spans all displays, then a virtual display, then a normal
 * display. The adapter reads its list on demand for the count and for each bind. A holder keeps
 * the listener it was created with, so call setItemClickListener before the RecyclerView creates
 * its rows.
 */
package com.galsario.remote.session.toolbar;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.bean.SessionMessage;

import app.resources4.Res;
import app.ui.binding2.CheckedTextViewBinding;
import drawables.DrawableHelper;

import java.util.List;

public class ToolbarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Each ItemViewHolder copies this reference when it is created. Replacing it later reaches
     * only holders created afterwards, and a null value makes taps do nothing.
     */
    private ItemClickListener listener;

    /* The list of data items */
    @NonNull
    private final List<ToolbarItem> items;

    /**
     * The list is kept as passed in, and getItemCount and getItem read it live. If the caller
     * changes it, the RecyclerView must be told through the usual notify calls.
     */
    public ToolbarAdapter(@NonNull final List<ToolbarItem> items) {
        this.items = items;
    }

    private ToolbarItem getItem(int position) {
        return items.get(position);
    }

    /**
     * The cast holds because onCreateViewHolder only ever returns ItemViewHolder, whatever the
     * view type.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {
        ((ItemViewHolder) holder).bind(getItem(pos));
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent gives the row the parent's layout params. Passing false
        // leaves the attaching to the RecyclerView, which does it itself.
        final CheckedTextViewBinding binding = CheckedTextViewBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new ItemViewHolder(binding, listener);
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface ItemClickListener {
        void onItemClick(ToolbarItem item);
    }

    /**
     * The ViewHolder object
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        public CheckedTextView checkBox;

        private ItemClickListener listener;

        public ItemViewHolder(CheckedTextViewBinding binding, ItemClickListener listener) {
            super(binding.getRoot());
            this.checkBox = binding.checkedText;
            this.listener = listener;
        }

        private void bindClickListener(View view, ToolbarItem item) {
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            });
        }

        /**
         * A forced item and a normal item share the default icon. Only getLabelText tells them
         * apart.
         */
        private int getIconRes(ToolbarItem item) {
            int rid;
            if (item.forced) { // forced
                rid = Res.Drawable2.ic_display_default;
            } else if (item.policy.isAllDisplays()) { // spanning all displays
                rid = Res.Drawable2.ic_display_all;
            } else if (item.policy.isVirtualDisplay()) { // virtual
                rid = Res.Drawable2.ic_display_virtual;
            } else { // normal
                rid = Res.Drawable2.ic_display_default;
            }
            return rid;
        }

        /**
         * Only a normal item shows the policy's own name; the other three cases show fixed strings
         * from resources. The checks run in the same order as getIconRes, so the icon and the
         * label always describe the same case.
         */
        private String getLabelText(ToolbarItem item, View view) {
            String label;
            if (item.forced) { // forced
                label = view.getResources().getString(Res.Style.display_forced);
            } else if (item.policy.isAllDisplays()) { // spanning all displays
                label = view.getResources().getString(Res.Style.display_all);
            } else if (item.policy.isVirtualDisplay()) { // virtual
                label = view.getResources().getString(Res.Style.display_virtual);
            } else { // normal
                label = item.policy.name;
            }
            return label;
        }

        public void bind(@NonNull ToolbarItem item) {
            final int rid = getIconRes(item);
            final String label = getLabelText(item, checkBox);

            // getCompoundDrawables returns start, top, end and bottom. Only the start slot is
            // replaced, so any top, end or bottom drawable from the layout is kept.
            final Drawable[] drawables = checkBox.getCompoundDrawables();
            final Drawable icon = DrawableHelper.getDrawable(checkBox.getContext(), rid);
            checkBox.setCompoundDrawablesWithIntrinsicBounds(icon, drawables[1], drawables[2], drawables[3]);
            checkBox.setText(label);
            // A forced item is always checked. Otherwise overrideChecked counts only when it is
            // TRUE; null and FALSE both fall through to policy.isActive(). For example,
            // overrideChecked FALSE with an active policy still shows checked.
            if (item.forced) {
                checkBox.setChecked(true);
            } else if (Boolean.TRUE.equals(item.overrideChecked)) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(item.policy.isActive());
            }
            // A new click listener is set on every bind so that a recycled row reports the item it
            // now shows, not the one it was first bound to.
            bindClickListener(checkBox, item);
        }
    }

    /**
     * forced and policy are fixed at construction. overrideChecked can be changed afterwards,
     * starts as null and has an effect only when set to TRUE.
     */
    public static class ToolbarItem {
        public final boolean forced;
        public final SessionMessage.DisplayMonitorBean policy;
        public Boolean overrideChecked;

        public ToolbarItem(boolean forced, SessionMessage.DisplayMonitorBean policy) {
            this.forced = forced;
            this.policy = policy;
        }
    }
}
