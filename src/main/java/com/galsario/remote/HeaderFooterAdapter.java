package com.galsario.remote;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Provide Header and Footer views
 *
 */
public abstract class HeaderFooterAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types returned by getItemViewType: header at position 0, footer at the last position,
     * items in between.
     */
    public static final int VIEW_TYPE_ITEM = 0;
    public static final int VIEW_TYPE_HEADER = 1;
    public static final int VIEW_TYPE_FOOTER = 2;
    public static final int VIEW_TYPE_EMPTY = 3;

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Layout res id of header view.
     */
    private int headerRes;
    /**
     * Layout res id of footer view.
     */
    private int footerRes;
    /**
     * Layout res id of empty view.
     */
    private int emptyRes;

    public int getEmptyRes() {
        return this.emptyRes;
    }

    public int getFooterRes() {
        return this.footerRes;
    }

    public int getHeaderRes() {
        return this.headerRes;
    }

    /**
     * Translate merged view position to real data position (from {@linkplain #getDataCount()}).
     */
    public int toDataPosition(int viewPosition) {
        // A res id of 0 means no header; otherwise view position 0 is the header and maps to -1.
        if (headerRes != 0) {
            viewPosition--;
        }

        // Example with header, footer and 3 items: views 1..3 map to data 0..2, and view 4 maps to
        // -1.
        if (footerRes != 0 && viewPosition == getDataCount()) {
            return -1;
        }

        return viewPosition;
    }

    public void setEmptyRes(int emptyRes) {
        this.emptyRes = emptyRes;
    }

    public void setFooterRes(int footerRes) {
        this.footerRes = footerRes;
    }

    public void setHeaderRes(int headerRes) {
        this.headerRes = headerRes;
    }

    /**
     * Get real data count.
     *
     * @return Real data count which is supply by extends class
     */
    public abstract int getDataCount();

    /**
     * Get merged data count.
     *
     * @return Real data count with header res count and footer res count.
     */
    @Override
    @CallSuper
    public int getItemCount() {
        /**
         * add header layout count
         */
        int count = getDataCount();

        // Header and footer each add one slot, only when their res is nonzero.
        if (headerRes != 0) {
            count++;
        }

        /**
         * add footer layout
         */
        if (footerRes != 0) {
            count++;
        }

        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Header is tested first, so with only a footer and no data, position 0 is the footer.
        if (headerRes != 0 && position == 0) {
            return VIEW_TYPE_HEADER;
        }

        if (footerRes != 0 && position == getItemCount() - 1) {
            return VIEW_TYPE_FOOTER;
        }

        return VIEW_TYPE_ITEM;
    }
}
