/*
 * A swipe-to-refresh container that, once setListView is called, decides whether the list can
 * still scroll up from the first child's top offset, and otherwise uses the default check.
 */
package com.galsario.remote.serverlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class ServerListRefreshLayout extends SwipeRefreshLayout {
    private ViewGroup listView;

    public ServerListRefreshLayout(Context context) {
        super(context);
    }

    public ServerListRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canChildScrollUp() {
        if (listView != null) {
            // Any nonzero top of the first child counts as scrollable, which blocks the refresh
            // gesture; an empty list never blocks it.
            return listView.getChildCount() > 0 && listView.getChildAt(0).getTop() != 0;
        }
        return super.canChildScrollUp();
    }

    public void setListView(ViewGroup listView) {
        this.listView = listView;
    }
}
