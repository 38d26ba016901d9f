/*
 * Posted by IpListAdapter.scheduleNotify. It refreshes the adapter's views, then passes the new
 * item count to the size listener if one is set.
 */
package com.galsario.remote.preference;

class NotifyRunnable implements Runnable {
    private final IpListAdapter owner;

    NotifyRunnable(IpListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.notifyDataSetChanged();
        if (owner.sizeChangeListener != null) {
            owner.sizeChangeListener.onSizeChange(owner.getCount());
        }
    }
}
