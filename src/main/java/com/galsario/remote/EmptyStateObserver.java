/*
 * Registered by MessageListFragment on its adapter; reads the fragment's package-private logger,
 * binding and adapter fields.
 */
package com.galsario.remote;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

// Shows the empty view or the message list depending on the adapter's item count
class EmptyStateObserver extends RecyclerView.AdapterDataObserver {
    final MessageListFragment fragment;

    EmptyStateObserver(MessageListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged() {
        fragment.logger.trace("");

        // Posted to the list view so the switch runs later on the UI thread; only onChanged is
        // overridden, so item-range notifications leave the visibility untouched.
        fragment.binding.messageList.post(() -> {
            if (fragment.adapter.getItemCount() <= 0) {
                fragment.binding.emptyView.getRoot().setVisibility(View.VISIBLE);
                fragment.binding.messageList.setVisibility(View.GONE);
            } else {
                fragment.binding.emptyView.getRoot().setVisibility(View.GONE);
                fragment.binding.messageList.setVisibility(View.VISIBLE);
            }
        });
    }
}
