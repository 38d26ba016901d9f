/*
 * Handles a tap on a row's menu button by making the tapped item the single exclusive item in the
 * adapter, or clearing it, and then reporting the row's position to the adapter's list listener.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.view.View;

import com.galsario.remote.serverlist.ServerItem2;

class SelectClickListener implements View.OnClickListener {
    final ServerListAdapter outer;
    final ServerItem2 item;
    final DeviceViewHolder holder;

    SelectClickListener(
        final ServerListAdapter outer,
        final ServerItem2 item,
        final DeviceViewHolder holder) {

        this.outer = outer;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        outer.selectExclusively(item);
        DeviceViewHolder holder = this.holder;
        final SelectClickListener listener = this;
        // The report is posted to the divider's queue, so it runs after this click returns, and
        // the position is read at that point rather than at bind time.
        holder.bottomDivider.post(() -> {
            if (listener.outer.childClickListener != null) {
                int pos = holder.getAdapterPosition();
                listener.outer.childClickListener.onIndexSelected(pos);
            }
        });
    }
}
