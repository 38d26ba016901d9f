package com.galsario.remote.serverlist;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Shows the computer list or the view that stands in its place, from the flags of
 * ServerListState: no subscription (hidden), no network (favorite), no search result (a keyword
 * and nothing shown), the first steps of an account without computers (a cloud
 * list, not in schedule mode, with no computer), else the list. Every setter redraws.
 */
public class ServerListViews {
    private final View stepsView;
    private final TextView refreshingHint;
    private final RecyclerView listView;
    private final TextView searchEmptyView;
    private final View noSubscriptionView;
    private final View offlineView;
    private final SwipeRefreshLayout refreshLayout;
    private final TextView offlineIcon;
    private final View filterToolbar;

    private boolean selected;
    private boolean favorite;
    private boolean hidden;
    private boolean pinned;
    private boolean loading;
    private boolean archived;
    private String keyword;
    private int count;
    private int total;
    private boolean visible = true;
    private boolean expanded;

    public ServerListViews(View stepsView, TextView refreshingHint, RecyclerView listView,
                           TextView searchEmptyView, View noSubscriptionView, View offlineView,
                           SwipeRefreshLayout refreshLayout, TextView offlineIcon, View filterToolbar) {
        this.stepsView = stepsView;
        this.refreshingHint = refreshingHint;
        this.listView = listView;
        this.searchEmptyView = searchEmptyView;
        this.noSubscriptionView = noSubscriptionView;
        this.offlineView = offlineView;
        this.refreshLayout = refreshLayout;
        this.offlineIcon = offlineIcon;
        this.filterToolbar = filterToolbar;
    }

    public ServerListViews setSelected(boolean selected) {
        this.selected = selected;
        return render();
    }

    public ServerListViews setFavorite(boolean favorite) {
        this.favorite = favorite;
        return render();
    }

    public ServerListViews setHidden(boolean hidden) {
        this.hidden = hidden;
        return render();
    }

    /** A pinned list keeps its filter bar even when it is empty. */
    public ServerListViews setPinned(boolean pinned) {
        this.pinned = pinned;
        return render();
    }

    public ServerListViews setLoading(boolean loading) {
        this.loading = loading;
        return render();
    }

    public ServerListViews setArchived(boolean archived, String keyword) {
        this.archived = archived;
        this.keyword = keyword;
        return render();
    }

    public ServerListViews setCount(int count) {
        this.count = count;
        return render();
    }

    public ServerListViews setTotal(int total) {
        this.total = total;
        return render();
    }

    public ServerListViews setVisible(boolean visible) {
        this.visible = visible;
        return render();
    }

    /** Group mode: an empty account shows its groups, so the first steps stay hidden. */
    public ServerListViews setExpanded(boolean expanded) {
        this.expanded = expanded;
        return render();
    }

    public void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }

    /** The hint that a refresh is scheduled. */
    public void setScheduleRefreshing(boolean scheduled) {
        refreshingHint.setVisibility(scheduled ? View.VISIBLE : View.GONE);
    }

    private ServerListViews render() {
        final boolean offline = !hidden && favorite;
        final boolean noResult = !hidden && !offline && !TextUtils.isEmpty(keyword) && count == 0;
        final boolean firstSteps = !hidden && !offline && !noResult && !archived && selected && !loading && !expanded && total == 0;
        final boolean showList = visible && !hidden && !offline && !noResult && !firstSteps;

        noSubscriptionView.setVisibility(hidden ? View.VISIBLE : View.GONE);
        offlineView.setVisibility(offline ? View.VISIBLE : View.GONE);
        offlineIcon.setVisibility(offline ? View.VISIBLE : View.GONE);
        searchEmptyView.setVisibility(noResult ? View.VISIBLE : View.GONE);
        stepsView.setVisibility(firstSteps ? View.VISIBLE : View.GONE);
        listView.setVisibility(showList ? View.VISIBLE : View.GONE);
        filterToolbar.setVisibility(!hidden && (pinned || total > 0) ? View.VISIBLE : View.GONE);
        return this;
    }
}
