package com.galsario.remote.serverlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * canChildScrollUp() decides from the list set by setListView() when there is one, and otherwise
 * from the parent class.
 */
public class FrameSwipeRefreshLayout extends SwipeRefreshLayout {
    private ViewGroup listView;

    public FrameSwipeRefreshLayout(Context context) {
        super(context);
    }

    public FrameSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListView(ViewGroup list) {
        listView = list;
    }

    @Override
    public boolean canChildScrollUp() {
        boolean canScroll = false;

        if (listView != null) {
            // the list can still scroll up while its first child is not at the top edge
            View view = listView.getChildAt(0);
            if (view != null) {
                canScroll = view.getTop() != 0;
            }
        } else {
            // With no list set, the parent class decides.
            canScroll = super.canChildScrollUp();
        }

        return canScroll;
    }
}
