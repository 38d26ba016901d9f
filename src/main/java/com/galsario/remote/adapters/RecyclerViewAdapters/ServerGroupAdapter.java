/*
 * Shows server entries grouped into collapsible RecyclerView sections, with filtering, item
 * sorting, search-term highlighting and edit-mode multi-selection. setItems stores and sorts every
 * group, restores favorite flags, and drops collapsed tags and selected ids whose groups or items
 * are gone. It then fires dataObservable. FilterObserver rebuilds visibleGroups from allGroups
 * using ServerFilterState and the local SearchFilter copy, and setVisibleGroups syncs item flags
 * from selectedIds and favoriteIds before redrawing. Changes to the filter state, to the search
 * filter or to favorites take the same refilter path. All bind methods index into visibleGroups,
 * and collapsedTags decides which sections show item rows.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.file.datalist.ChainFilter;
import com.galsario.remote.AppResources;
import com.galsario.remote.SearchFilter;
import com.galsario.remote.bean.ServerInfo;
import com.galsario.remote.serverlist.ServerItem;
import com.galsario.remote.serverlist.ServerItem2;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.service.policy.DevicePolicy;
import com.galsario.remote.utils.ComputerComparator;
import com.galsario.remote.utils.ObjectsExt;
import com.galsario.remote.utils.PermissionChecker;
import com.galsario.remote.utils.RemoteSessionConfig;
import com.galsario.remote.utils.VersionUtils;
import com.galsario.remote.utils.ViewUtils;
import com.galsario.remote.utils.adapter.SectionedAdapter;

import resources.DesignResourceIds;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The header holder is ServerItemViewHolder and the item holder is DeviceViewHolder. The footer
 * holder type is RecyclerView.ViewHolder, because hasFooter returns false for every section.
 */
public class ServerGroupAdapter extends SectionedAdapter<ServerItemViewHolder, DeviceViewHolder, RecyclerView.ViewHolder>
        implements ConditionBuilder<ServerItem> {

    /**
     * Used here only to warn when countConnectedItems gets a group without an id.
     */
    private final Logger logger = LoggerFactory.getLogger("ST-ServerList");

    private final boolean legacyMode;
    /**
     * Picks the compact item layout in onCreateItemViewHolder.
     */
    private final boolean compact;
    /**
     * Picks the schedule header layout. It is also passed to onStateChanged when a header's action
     * view is tapped.
     */
    private final boolean scheduleMode;
    private final Activity activity;
    private final LayoutInflater inflater;
    /**
     * Any notification from this ServerFilterState triggers a full refilter through
     * dataObservable.
     */
    private final ServerFilterState condition;
    /**
     * Holds every group from setItems, sorted by groupComparator. Selection and favorite pruning
     * read from this list.
     */
    private final List<ServerItem> allGroups = new ArrayList<>();
    /**
     * The filtered groups, indexed by section. Entries can be copies holding only the matching
     * items, so flags set on them may differ from allGroups.
     */
    private final List<ServerItem> visibleGroups = new ArrayList<>();
    /**
     * Tags of sections that show no item rows. The set comes from persister and is changed in
     * place.
     */
    private final Set<String> collapsedTags;
    /**
     * Keyed by each item's ServerInfo.getGroupName. This is the source of truth for selection, and
     * setVisibleGroups copies it into item flags.
     */
    private final Set<String> selectedIds = new HashSet<>();
    /**
     * Cleared by setItems. In edit mode, rows are enabled only when this is set and the group is
     * selectable.
     */
    private boolean selectionEnabled;
    private boolean multiSelectEnabled;
    private boolean editMode;
    /**
     * Its only observer is FilterObserver, so notifyChanged here means "recompute visibleGroups".
     */
    private final DataSetObservable dataObservable = new DataSetObservable();

    /**
     * Orders items inside each group. setFirstLabel and setSecondLabel set its sort keys.
     */
    private final ComputerComparator itemSorter = new ComputerComparator();
    private final Comparator<ServerItem> groupComparator = new ServerItem.GroupComparator();
    private final GroupStateStore persister;
    /**
     * Set through setOptions. Several click handlers call it without a null check, so it must be
     * set before rows can be tapped.
     */
    ServerListListener itemClickListener;
    /**
     * One builder is reused for every item bind to derive the status icon resource.
     */
    private final RemoteSessionConfig.SessionConfigBuilder iconResolver = RemoteSessionConfig.SessionConfigBuilder.create();
    private final PermissionChecker permissionChecker = new PermissionChecker();
    /**
     * Adapter position of the last bound checked item, or -1. clearCheckedExcept uses it to redraw
     * that row.
     */
    private int lastCheckedPosition = -1;
    /**
     * Keys match ServerInfo.getGroupName. The set is applied to item favorite flags on setItems,
     * setFavoriteIds and every refilter.
     */
    private final Set<String> favoriteIds = new HashSet<>();
    /**
     * The adapter's own copy, which chooses which fields keyword search and highlighting look at.
     */
    private final SearchFilter filter = new SearchFilter();
    private SelectionCallback selectAllListener;
    /**
     * Set to false by the constructor, so item binds take the branch that hides the avatar and
     * favorite button.
     */
    private final boolean showFavorites;

    public ServerGroupAdapter(Context context
            , boolean compact
            , @NonNull GroupStateStore persister
            , @NonNull ServerFilterState condition
            , SearchFilter filter) {
        // Delegates with scheduleMode false, so headers use the normal server-group layout.
        this(context, compact, false, persister, condition, filter);
    }

    public ServerGroupAdapter(Context context
            , boolean compact
            , boolean scheduleMode
            , @NonNull GroupStateStore persister
            , @NonNull ServerFilterState condition
            , SearchFilter filter) {
        legacyMode = false;
        this.compact = compact;
        this.scheduleMode = scheduleMode;
        // The context must be an Activity. The cast fails otherwise, and header binding needs the
        // Activity's window manager.
        this.activity = (Activity) context;
        this.persister = persister;
        // The loaded set is kept and changed directly, so the store must return a mutable set.
        this.collapsedTags = persister.loadCollapsedTags();
        this.inflater = LayoutInflater.from(context);
        // The refilter observer is registered before the condition observer below, so the first
        // filter-state change already has a handler.
        dataObservable.registerObserver(new FilterObserver());
        this.condition = condition;
        this.condition.addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                if (observable instanceof ServerFilterState) {
                    dataObservable.notifyChanged();
                }
            }
        });
        // The caller's filter is copied, not referenced. Later changes to it reach the adapter
        // only through setFilter.
        this.filter.copyFrom(filter);
        showFavorites = false;
    }

    @Override
    protected boolean hasFooter(int _section) {
        return false;
    }

    @Override
    protected int getSectionCount() {
        return visibleGroups.size();
    }

    /**
     * A collapsed section reports zero items, so only its header is drawn. A group with null items
     * also counts as empty.
     */
    @Override
    protected int getItemCountInSection(int position) {
        ServerItem group = visibleGroups.get(position);
        int itemCount = (group.items == null) ? 0 : group.items.size();
        String groupName = group.getGroupTag();
        if (collapsedTags.contains(groupName)) {
            itemCount = 0;
        }
        return itemCount;
    }

    /**
     * Finds the first visible group with the same id and adds up a connection count over its
     * online servers. A server with a session key adds its active count. One that is neither
     * trusted nor keyed adds 1. A trusted server without a key adds nothing. Example: one
     * untrusted unkeyed server, one keyed server with active count 2, and one trusted unkeyed
     * server give 1+2+0 = 3. A null id logs a warning and returns 0.
     */
    private int countConnectedItems(ServerItem _group) {
        Integer tagId = _group.id;
        int result = 0;
        if (tagId != null && visibleGroups != null) {
            for (int i = 0; i < visibleGroups.size(); i++) {
                ServerItem sg = visibleGroups.get(i);
                if (ObjectsExt.nullSafeEquals(tagId, sg.id)) {
                    for (ServerItem2 ci : sg.items.values()) {
                        ServerInfo si = ci.getServerInfo();
                        if (si != null && si.isOnline()) {
                            if (si.isTrusted() || si.hasSessionKey()) {
                                if (si.hasSessionKey()) {
                                    result += si.getActiveCount();
                                }
                            } else {
                                result++;
                            }
                        }
                    }
                    // Stops after the first group with a matching id.
                    break;
                }
            }
        } else {
            logger.warn("Missing tag_id for ConnectionPool");
        }

        return result;
    }

    /**
     * The title depends on the group kind: a localized default name, the schedule name, or the
     * group label. It returns null for other kinds or null arguments.
     */
    private static String getGroupTitle(Context _ctx, ServerItem _group) {
        if (_group == null || _ctx == null) {
            return null;
        }
        switch (_group.kind) {
            case DEFAULT_GROUP:
                return _ctx.getString(AppResources.StringIds.default_group_name);
            case SCHEDULE:
                return _group.name;
            case GROUP:
                return _group.label;
            default:
                return null;
        }
    }

    /**
     * Binds one section header: title, subtitle, item count, collapse icon, connected count,
     * edit-mode checkbox and close button, plus search highlighting. Each listener captures this
     * section index and group, so listeners from an earlier bind are replaced on rebind.
     */
    @Override
    protected void onBindHeaderViewHolder(final ServerItemViewHolder _vh, final int _sectionIndex, int _itemIndex) {
        final ServerItem group = visibleGroups.get(_sectionIndex);
        final String tag_name = group.getGroupTag();
        String groupTitle = getGroupTitle(activity, group);
        final ServerGroupAdapter self = this;
        _vh.container.setOnClickListener(v -> {
            self.itemClickListener.onValueChanged(_sectionIndex, tag_name);
        });
        boolean shouldShowConnected = group.isCountVisible();
        _vh.titleView.setText(groupTitle);
        if (_vh.subtitleView != null && group.title != null) {
            _vh.subtitleView.setText(group.title);
        }
        // Caps the title at two thirds of the display width. For example, a 1080 px wide display
        // gives a 720 px limit.
        Display display = activity.getWindowManager().getDefaultDisplay();
        _vh.titleView.setMaxWidth(display.getWidth() * 2 / 3);
        // The count shows the size of this group's item map, collapsed or not.
        int itemCount = group.items.size();
        _vh.timeView.setText("(" + itemCount + ")");
        int avatarId = AppResources.DrawableIds.ic_group_expanded;
        if (collapsedTags.contains(group.getGroupTag())) {
            avatarId = AppResources.DrawableIds.ic_group_collapsed;
        }

        // The view tag caches the shown resource id, so the image is reset only when the collapse
        // state changed for this recycled view.
        if (_vh.avatarView.getTag() == null || (int) _vh.avatarView.getTag() != avatarId) {
            _vh.avatarView.setImageResource(avatarId);
            _vh.avatarView.setTag(avatarId);
        }
        _vh.toggleVisibility(group.itemCount);
        // The connected count is computed and shown only when the group allows it.
        // countConnectedItems searches visibleGroups for this group's id.
        if (shouldShowConnected) {
            int connectedCount = countConnectedItems(group);
            _vh.setActionCount(connectedCount);
        }
        Integer groupId = scheduleMode ? group.id : group.id;
        _vh.actionView.setOnClickListener(v -> {
            self.itemClickListener.onStateChanged(groupId, scheduleMode);
        });

        _vh.deleteButton.setOnClickListener(v -> {
            self.itemClickListener.onDismiss();
        });

        // The checkbox shows only in edit mode. The close button also needs multi-select and a
        // non-null group id.
        _vh.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        _vh.closeButton.setVisibility((multiSelectEnabled && editMode && groupId != null) ? View.VISIBLE : View.GONE);
        _vh.closeButton.setEnabled(multiSelectEnabled && group.isSelectable());
        // Empty or unselectable groups get a disabled, unchecked box, whatever their stored
        // checked flag.
        if (group.items != null && group.items.isEmpty() == false && group.isSelectable()) {
            _vh.checkBox.setEnabled(true);
            _vh.checkBox.setChecked(group.isChecked());
        } else {
            _vh.checkBox.setEnabled(false);
            _vh.checkBox.setChecked(false);
        }

        // Flips the group's checked flag and gives every child the same selected state. Each child
        // runs through updateSelectionState, which updates selectedIds and notifies
        // selectAllListener once per child. The group's collapsed state is toggled too. A full
        // redraw follows only when the group has items.
        _vh.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                group.setChecked(!group.isChecked());
                // Iterates over a snapshot list of the children rather than over the live value
                // collection.
                List<ServerItem2> children = new ArrayList<>(group.items.values());
                for (ServerItem2 item : children) {
                    item.setSelected(group.isChecked());
                    updateSelectionState(item);
                }
                toggleGroupCollapsed(group.getGroupTag());
                if (!group.items.isEmpty()) {
                    notifyDataSetChanged();
                }
            }
        });
        _vh.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemLongClick(v, group);
            }
        });

        // Highlighting is case-insensitive: both sides are lowercased with Locale.US. It runs only
        // while searching with a non-empty key and group-name matching enabled.
        if (condition.isSearching() && !TextUtils.isEmpty(condition.getSearchKey()) && filter.matchesGroupName()) {
            String key = condition.getSearchKey().toLowerCase(Locale.US);
            String name = _vh.titleView.getText().toString();
            if (name != null && name.toLowerCase(Locale.US).contains(key)) {
                ViewUtils.highlightMatches(_vh.titleView, name, key, 0, true, false);
            }
            // A header layout may have no subtitle view, so its text is read only when that view
            // exists.
            String subName = _vh.subtitleView != null ? _vh.subtitleView.getText().toString() : null;
            if (subName != null && subName.toLowerCase(Locale.US).contains(key)) {
                ViewUtils.highlightMatches(_vh.subtitleView, subName, key, 0, true, false);
            }
        }
    }

    @Override
    protected void onBindFooterViewHolder(RecyclerView.ViewHolder _vh, int _sectionIndex) {
    }

    /**
     * The compact flag from the constructor picks one of two item layouts. The same holder class
     * wraps both.
     */
    @Override
    protected DeviceViewHolder onCreateItemViewHolder(ViewGroup parent, int _type) {
        DeviceViewHolder vh;
        if (!compact) {
            vh = new DeviceViewHolder(inflater.inflate(AppResources.Layout2.item_server, parent, false));
        } else {
            vh = new DeviceViewHolder(inflater.inflate(AppResources.Layout2.item_server_compact, parent, false));
        }

        return vh;
    }

    /**
     * In schedule mode every header uses the schedule layout.
     */
    @Override
    protected ServerItemViewHolder onCreateHeaderViewHolder(ViewGroup parent, int _type) {
        int layoutId = AppResources.Layout2.header_server_group;
        if (scheduleMode) {
            layoutId = AppResources.Layout2.header_schedule_group;
        }
        return new ServerItemViewHolder(inflater.inflate(layoutId, parent, false));
    }

    /**
     * Returns null; footers are switched off by hasFooter.
     */
    @Override
    protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup _parent, int _type) {
        return null;
    }

    /**
     * With true, collapses every visible group. When all groups are visible, the set is cleared
     * first, which also drops stale tags. Otherwise the tags of hidden groups are kept. Example:
     * all 5 groups visible and collapsed {A, X} gives exactly the 5 visible tags. False does
     * nothing, and neither case triggers a redraw.
     */
    @Override
    public ServerGroupAdapter setEnabled(boolean _enabled) {
        if (_enabled) {
            boolean isFull = visibleGroups.size() == allGroups.size();
            if (isFull) {
                collapsedTags.clear();
            }
            for (ServerItem group : visibleGroups) {
                if (isFull) {
                    collapsedTags.add(group.getGroupTag());
                } else if (!collapsedTags.contains(group.getGroupTag())) {
                    collapsedTags.add(group.getGroupTag());
                }
            }
        }
        return this;
    }

    /**
     * With true, expands groups. When all groups are visible, every collapsed tag is dropped. When
     * some are filtered out, only the visible tags are removed, so hidden groups keep their state.
     * False does nothing, and there is no redraw.
     */
    @Override
    public ServerGroupAdapter setShowAll(boolean _enabled) {

        if (_enabled) {
            if (visibleGroups.size() == allGroups.size()) {
                collapsedTags.clear();
            } else {
                for (ServerItem group : visibleGroups) {
                    collapsedTags.remove(group.getGroupTag());
                }
            }
        }
        return this;
    }

    @Override
    public ServerGroupAdapter setOptions(ServerListListener _listener) {
        this.itemClickListener = _listener;
        return this;
    }

    /**
     * Acts only on a real change. Entering or leaving edit mode clears selectedIds. Leaving also
     * deselects every item in allGroups, so no stale flags remain for the next edit session.
     */
    public void setEditMode(boolean _editing) {
        if (this.editMode != _editing) {
            selectedIds.clear();
            this.editMode = _editing;
            if (!_editing) {
                for (ServerItem group : allGroups) {
                    if (group.items != null && !group.items.isEmpty()) {
                        List<ServerItem2> children = new ArrayList<>(group.items.values());
                        for (ServerItem2 i : children) {
                            i.setSelected(false);
                        }
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Deselects every visible group and its items and removes their ids from selectedIds. Group
     * checked flags are cleared even for unselectable groups. Ids of items outside visibleGroups
     * stay selected. The listener is told only in edit mode.
     */
    @Override
    public ConditionBuilder<ServerItem> clearFilters() {
        for (ServerItem group : visibleGroups) {
            group.setChecked(false);
            if (group.items != null && !group.items.isEmpty() && group.isSelectable()) {
                List<ServerItem2> children = new ArrayList<>(group.items.values());
                for (ServerItem2 item : children) {
                    item.setSelected(false);
                    selectedIds.remove(item.getServerInfo().getGroupName());
                }
            }
        }
        if (selectAllListener != null && editMode) {
            selectAllListener.onSelectionUpdated(false, selectedIds);
        }
        notifyDataSetChanged();
        return this;
    }


    /**
     * Only updates the sorter. The new order appears at the next refilter or setFirstLabel call.
     */
    @Override
    public ConditionBuilder<ServerItem> setSecondLabel(@Nullable String _sortOn, @Nullable String _order) {
        itemSorter.setSorting(_sortOn, _order);
        return this;
    }

    /**
     * Updates the sorter and re-sorts the item map of each visible group right away.
     * copySortedByValue's result is assigned back to group.items.
     */
    @Override
    public void setFirstLabel(@Nullable String _sortOn, @Nullable String _order) {
        itemSorter.setSorting(_sortOn, _order);
        for (ServerItem group : visibleGroups) {
            group.items = group.items.copySortedByValue(itemSorter);
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces all data on the main thread. It sorts groups, reapplies favorites, prunes collapsed
     * tags and selected ids to what still exists, clears the selection-mode flags, and then
     * triggers a refilter. A null collection leaves an empty list.
     */
    @MainThread
    @Override
    public ServerGroupAdapter setItems(@Nullable Collection<ServerItem> _items) {

        allGroups.clear();
        if (_items != null) {
            allGroups.addAll(_items);
            Collections.sort(allGroups, groupComparator);
        }

        // Every group must have a non-null item map here, since there is no null check before
        // values().
        for (ServerItem group : allGroups) {
            for (ServerItem2 child : group.items.values()) {
                child.setFavorite(favoriteIds.contains(child.getServerInfo().getGroupName()));
            }
        }
        // Keeps only tags that belong to groups still present. Example: collapsed {A, B, X} with
        // groups A, B, C becomes {A, B}. Found tags are removed as they are found, so the loop can
        // stop early once none are left to look for.
        if (!collapsedTags.isEmpty() && !allGroups.isEmpty()) {
            Set<String> tags = new HashSet<>();
            for (ServerItem sg : allGroups) {
                if (collapsedTags.isEmpty()) {
                    break;
                }
                if (collapsedTags.contains(sg.getGroupTag())) {
                    collapsedTags.remove(sg.getGroupTag());
                    tags.add(sg.getGroupTag());
                }
            }
            collapsedTags.clear();
            collapsedTags.addAll(tags);
        }
        // Keeps only selected ids that still match an item in a selectable, non-empty group. The
        // inner break leaves only the item loop, and the check after it ends the group loop.
        if (!selectedIds.isEmpty()) {
            Set<String> newSelectIds = new HashSet<>();
            for (ServerItem group : allGroups) {
                if (group.items != null && group.items.isEmpty() == false && group.isSelectable()) {
                    List<ServerItem2> children = new ArrayList<>(group.items.values());
                    for (ServerItem2 item : children) {
                        if (selectedIds.contains(item.getServerInfo().getGroupName())) {
                            newSelectIds.add(item.getServerInfo().getGroupName());
                            selectedIds.remove(item.getServerInfo().getGroupName());
                            if (selectedIds.isEmpty()) {
                                break;
                            }
                        }
                    }
                }
                if (selectedIds.isEmpty()) {
                    break;
                }
            }
            setSelectedIds(newSelectIds);
        }
        // Both selection-mode flags start cleared after every data load.
        selectionEnabled = false;
        multiSelectEnabled = false;
        // Runs FilterObserver synchronously, which rebuilds visibleGroups and calls
        // notifyDataSetChanged.
        dataObservable.notifyChanged();
        return this;
    }

    /**
     * Always empties visibleGroups, but tells the RecyclerView only when the argument is true.
     * With false, the view is not redrawn until the next notification.
     */
    @MainThread
    @Override
    public void setVisible(boolean _filter) {
        visibleGroups.clear();
        if (_filter) {
            notifyDataSetChanged();
        }
    }

    /**
     * Refilters only when the new filter differs by equals. The argument is copied, not kept.
     */
    public void setFilter(@NonNull SearchFilter _filter) {
        if (!this.filter.equals(_filter)) {
            this.filter.copyFrom(_filter);
            dataObservable.notifyChanged();
        }
    }

    /**
     * Collapsed state is written out only when this is called. The adapter never saves it on its
     * own.
     */
    public void persistCollapsedTags() {
        persister.saveCollapsedTags(collapsedTags);
    }

    /**
     * Replaces the favorite set, and null empties it. Flags on all items are updated, then a
     * refilter runs so a favorites-only filter sees the new flags.
     */
    public void setFavoriteIds(Set<String> _favorites) {
        favoriteIds.clear();

        if (_favorites != null) {
            favoriteIds.addAll(_favorites);
        }

        for (ServerItem group : allGroups) {
            if (group.items != null && !group.items.isEmpty()) {
                List<ServerItem2> children = new ArrayList<>(group.items.values());
                for (ServerItem2 item : children) {
                    item.setFavorite(favoriteIds.contains(item.getServerInfo().getGroupName()));
                }
            }
        }
        dataObservable.notifyChanged();
    }

    /**
     * The adapter keeps the loaded set and changes it in place with add, remove and clear, so
     * saveCollapsedTags receives that same object.
     */
    public interface GroupStateStore {

        Set<String> loadCollapsedTags();

        void saveCollapsedTags(Set<String> _collapsedTags);
    }

    /**
     * Rebuilds visibleGroups on each dataObservable change. A group filter chain picks groups by
     * type or id and by the empty-group setting. An item chain is added for hiding offline
     * devices, favorites only, and keyword search. The lists returned by rejectedItems are what
     * get shown.
     */
    private class FilterObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            List<ServerItem> result = new ArrayList<>();

            ChainFilter groups = new ServerItem.GroupMatcher(null)
                    .byGroup(condition.getGroupType(), condition.getGroupId());
            groups = new ServerItem.GroupFilter(groups)
                    .showEmptyGroups(condition.isShowEmptyGroup());
            // The item chain stays null when no item condition applies. That takes the branch that
            // shows matched groups with all their items.
            ChainFilter items = (!condition.isShowOffLineDevice()) ? new ServerItem2.OfflineFilter(null) : null;
            if (condition.isShowFavoritesOnly()) {
                items = new ServerItem2.FavoriteFilter(items);
            }
            // Each keyword field is searched only when the display toggle and the SearchFilter
            // flag are both on. Computer name depends only on the SearchFilter flag.
            if (condition.isSearching()) {
                items = new ServerItem2.KeywordFilter(items)
                        .setKeyword(condition.getSearchKey())
                        .setDeviceName(condition.isShowCompactDevice() && filter.matchesDeviceName())
                        .setUser(condition.isShowLogonUser() && filter.matchesUser())
                        .setNotes(condition.isShowNotes() && filter.matchesNotes())
                        .setIp(condition.isEnabled() && filter.matchesIp())
                        .setComputerName(filter.matchesComputerName())
                        .setDomain(condition.isShowDomain() && filter.matchesDomain());
            }

            List<ServerItem> rejectedGroups =
                    (groups == null) ? allGroups : groups.rejectedItems(allGroups);
            if (rejectedGroups != null) {
                if (items != null) {
                    for (ServerItem sg : rejectedGroups) {

                        String keyword = TextUtils.isEmpty(condition.getSearchKey()) ? null : condition.getSearchKey().toLowerCase(Locale.US);
                        // When group-name matching is on and the group's title or subtitle
                        // contains the keyword, every item of the group is kept and item filters
                        // are skipped. For example, keyword "lab" on a group titled "Lab" keeps
                        // all its items, offline ones included.
                        boolean matchGroupName = (filter.matchesGroupName() && !TextUtils.isEmpty(keyword)
                                && (!TextUtils.isEmpty(getGroupTitle(activity, sg)) && getGroupTitle(activity, sg).toLowerCase(Locale.US).contains(keyword)
                                || (!TextUtils.isEmpty(sg.title) && sg.title.toLowerCase(Locale.US).contains(keyword))));
                        List<ServerItem2> rejectedItems = matchGroupName ? new ArrayList<>(sg.items.values())
                                : (List<ServerItem2>) items.rejectedItems(sg.items.values());
                        // Groups with surviving items become copies holding only those items, in
                        // itemSorter order, with the item count set to how many survived.
                        if (rejectedItems != null && rejectedItems.size() > 0) {
                            Collections.sort(rejectedItems, itemSorter);
                            ServerItem g = ServerItem.copyOf(sg);

                            for (ServerItem2 item : rejectedItems) {
                                // Items are keyed by getGroupName, so two items with the same key
                                // keep only the later one.
                                g.items.put(item.getServerInfo().getGroupName(), item);
                            }
                            g.setItemCount(rejectedItems.size());
                            result.add(g);
                        } else if (!condition.isSearching() || matchGroupName) {
                            result.add(ServerItem.copyOf(sg));
                        }
                    }
                } else {
                    // Without item filters, the original group objects are shown. Their item maps
                    // are re-sorted and replaced in place, which also affects allGroups.
                    for (ServerItem group : rejectedGroups) {
                        group.items = group.items.copySortedByValue(itemSorter);
                    }
                    result.addAll(rejectedGroups);
                }
            }
            setVisibleGroups(result);
            super.onChanged();
        }
    }

    /**
     * Installs the filtered groups and copies the selection and favorite sets into item flags. A
     * selectable, non-empty group is checked only when all its items are selected. The select-all
     * listener gets true only when every such group is fully selected and the selection is not
     * empty. Example: with no selectable groups, allGroupsChecked stays true but the result is
     * still false.
     */
    private void setVisibleGroups(@Nullable List<ServerItem> _items) {
        visibleGroups.clear();
        if (_items != null) {
            visibleGroups.addAll(_items);
        }

        boolean allGroupsChecked = true;

        for (ServerItem group : visibleGroups) {
            // Every visible group must have a non-null item map here.
            if (group.items.isEmpty() == false && group.isSelectable()) {
                boolean groupChecked = true;
                List<ServerItem2> children = new ArrayList<>(group.items.values());
                for (ServerItem2 item : children) {
                    if (selectedIds.contains(item.getServerInfo().getGroupName())) {
                        item.setSelected(true);
                    } else {
                        groupChecked = false;
                        allGroupsChecked = false;
                        item.setSelected(false);
                    }
                    item.setFavorite(favoriteIds.contains(item.getServerInfo().getGroupName()));
                }
                group.setChecked(groupChecked);
            }
        }

        if (selectAllListener != null && editMode) {
            selectAllListener.onSelectionUpdated((!allGroupsChecked || selectedIds.isEmpty()) ? false : true,
                    selectedIds);
        }

        notifyDataSetChanged();
    }

    /**
     * setShowAll(false) and setEnabled(false) change nothing, because both act only on true. The
     * effect is toggling the given tag and redrawing. The section argument is not used.
     */
    @Override
    public void setSortOrder(int _section, String _tagId) {
        setShowAll(false);
        setEnabled(false);
        toggleGroupCollapsed(_tagId);
        notifyDataSetChanged();
    }

    /**
     * Flips one tag's collapsed state. A null or unknown tag is simply added.
     */
    private void toggleGroupCollapsed(String _tag) {
        if (collapsedTags.contains(_tag)) {
            collapsedTags.remove(_tag);
        } else {
            collapsedTags.add(_tag);
        }
    }

    /**
     * Walks allGroups in order and expands each selected item to identifiers. An item with a
     * session key adds all its labels, and any other item adds its group-name key. Only
     * selectable, non-empty groups count, so selected ids elsewhere are left out.
     */
    public List<String> getSelectedIdList() {
        List<String> result = new ArrayList<>();
        for (ServerItem group : allGroups) {
            if (group.items != null && group.items.isEmpty() == false && group.isSelectable()) {
                List<ServerItem2> children = new ArrayList<>(group.items.values());
                for (ServerItem2 item : children) {
                    if (selectedIds.contains(item.getServerInfo().getGroupName())) {
                        if (item.getServerInfo().hasSessionKey()) {
                            result.addAll(item.getServerInfo().getLabels());
                        } else {
                            result.add(item.getServerInfo().getGroupName());
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the live set. Changes made by the caller change the adapter's selection.
     */
    public Set<String> getSelectedIds() {
        return selectedIds;
    }

    /**
     * Replaces the set's contents but does not update item flags or redraw. Flags catch up at the
     * next setVisibleGroups.
     */
    public void setSelectedIds(Set<String> _selected) {
        this.selectedIds.clear();
        if (_selected != null) {
            this.selectedIds.addAll(_selected);
        }
    }

    public SearchFilter getFilter() {
        return filter;
    }

    public void setSelectAllListener(SelectionCallback _listener) {
        this.selectAllListener = _listener;
    }

    /**
     * Selects everything visible. Every visible group is marked checked, even empty or
     * unselectable ones. Items are selected and added to selectedIds only in selectable, non-empty
     * groups. The listener hears true only in edit mode.
     */
    @Override
    public ConditionBuilder<ServerItem> reset() {
        for (ServerItem group : visibleGroups) {
            group.setChecked(true);
            if (group.items != null && !group.items.isEmpty() && group.isSelectable()) {
                List<ServerItem2> children = new ArrayList<>(group.items.values());
                for (ServerItem2 item : children) {
                    item.setSelected(true);
                    selectedIds.add(item.getServerInfo().getGroupName());
                }
            }
        }
        if (selectAllListener != null && editMode) {
            selectAllListener.onSelectionUpdated(true ? true : false,
                    selectedIds);
        }
        notifyDataSetChanged();

        return this;
    }

    /**
     * Moves one item's flag into selectedIds, then reports whether every selectable, non-empty
     * visible group is checked. selectAllListener is called without a null check or edit-mode
     * check, so it must be set before items can be toggled. Callers run updateGroupCheckState
     * first so the group flag read here is current.
     */
    void updateSelectionState(ServerItem2 item) {
        if (item.isSelected()) {
            selectedIds.add(item.getServerInfo().getGroupName());
        } else {
            selectedIds.remove(item.getServerInfo().getGroupName());
        }

        boolean allGroupsChecked = true;
        for (ServerItem it : visibleGroups) {
            if (it.items != null && !it.items.isEmpty() && !it.isChecked() && it.isSelectable()) {
                allGroupsChecked = false;
                break;
            }
        }
        selectAllListener.onSelectionUpdated(allGroupsChecked, selectedIds);
    }

    /**
     * Keeps single-check behavior for the menu: unchecks every visible item except the given one
     * and returns whether any were unchecked. It redraws the given row, and the previously checked
     * row when that differs. lastCheckedPosition is not changed here; the next bind of a checked
     * row updates it.
     */
    boolean clearCheckedExcept(ServerItem2 _except, int _itemIndex) {
        boolean result = false;
        synchronized (visibleGroups) {
            for (ServerItem s : visibleGroups) {
                List<ServerItem2> children = new ArrayList<>(s.items.values());
                for (ServerItem2 c : children) {
                    if (_except == c) {
                        continue;
                    }
                    if (c.isChecked()) {
                        c.setChecked(false);
                        result = true;
                    }
                }
            }
        }
        // A non-null item always redraws its row, even when nothing else changed, so its own
        // toggled icon updates.
        if (result || _except != null) {
            notifyItemChanged(_itemIndex);
        }
        if (lastCheckedPosition != -1 && lastCheckedPosition != _itemIndex) {
            notifyItemChanged(lastCheckedPosition);
        }
        return result;
    }

    /**
     * Binds one server row: status icon, texts, logon line, search matches, click handlers, status
     * text and the edit-mode controls. Every view's visibility is set on each bind because holders
     * are recycled between different items.
     */
    @Override
    protected void onBindItemViewHolder(DeviceViewHolder _vh, int _sectionIndex, int _itemIndex, int _position) {
        ServerItem2 item = visibleGroups.get(_sectionIndex).items.getValueAt(_itemIndex);
        if (item == null) {
            return;
        }
        final int position = _position;
        final int section = _sectionIndex;
        ServerItem group = visibleGroups.get(_sectionIndex);
        ServerInfo info = item.getServerInfo();
        // The icon resource comes from the server info, the item's favorite flag and whether it
        // has a session key. The shared builder is reused for each bind.
        int dim = iconResolver
                .fromSessionBean(info)
                .setMode(0)
                .setDualScreen(item.isFavorite())
                .setReconnecting(false)
                .setRecording(item.getServerInfo().hasSessionKey())
                .build().getStatusStringRes();
        _vh.titleView.setText(info.getName());
        // The tag caches the shown icon id, so setImageResource runs only when it changes.
        if (_vh.iconView.getTag() == null || (int) _vh.iconView.getTag() != dim) {
            _vh.iconView.setTag(dim);
            _vh.iconView.setImageResource(dim);
        }
        if (condition.isShowCompactDevice()) {
            _vh.subtitleView.setVisibility(View.VISIBLE);
            _vh.subtitleView.setText(info.getHostName());
        } else {
            _vh.subtitleView.setVisibility(View.GONE);
        }
        if (condition.isShowNotes() && !TextUtils.isEmpty(info.getExtra())) {
            _vh.tagView.setVisibility(View.VISIBLE);
            _vh.tagView.setText(info.getExtra());
        } else {
            _vh.tagView.setVisibility(View.GONE);
        }

        // Any missing link in the policy chain counts as showOsLogon true.
        DevicePolicy policy = PolicyManager.getInstance().getPolicy();
        Boolean oslogon;
        if (policy == null || policy.policy == null ||
                policy.policy.uiControl == null || policy.policy.uiControl.showOsLogon == null) {
            oslogon = true;
        } else {
            oslogon = policy.policy.uiControl.showOsLogon;
        }
        // With the logon toggle on, an enabled server that is not deviceType 11 gets a visible
        // logon line. It holds the full address when the policy allows and is blank otherwise,
        // which keeps the layout the same.
        boolean showFullAdd = condition.isShowLogonUser() && oslogon && info.isEnabled() && info.deviceType != 11;
        boolean showBlankAdd = condition.isShowLogonUser() && !oslogon && info.isEnabled() && info.deviceType != 11;


        if (showFullAdd) {
            _vh.extraView.setVisibility(View.VISIBLE);
            _vh.extraView.setText(info.getFullAddress(condition.isShowDomain()));
        } else if (showBlankAdd) {
            _vh.extraView.setVisibility(View.VISIBLE);
            _vh.extraView.setText("");
        } else {
            _vh.extraView.setVisibility(View.GONE);
        }
        // The search-detail rows start hidden on every bind. They are shown below only for peer-id
        // or address matches.
        _vh.headerView.setVisibility(View.GONE);
        _vh.primaryText.setVisibility(View.GONE);
        _vh.secondaryText.setVisibility(View.GONE);
        _vh.tertiaryText.setVisibility(View.GONE);
        _vh.footerText.setVisibility(View.GONE);
        if (condition.isSearching() && !TextUtils.isEmpty(condition.getSearchKey())) {
            String searchKey = condition.getSearchKey().toLowerCase(Locale.US);
            String name = _vh.titleView.getText().toString();
            if (name != null && name.toLowerCase(Locale.US).contains(searchKey) && filter.matchesComputerName()) {
                ViewUtils.highlightMatches(_vh.titleView, name, searchKey, 0, true, false);
            }
            // Address and peer-id matches are shown only when the condition's enabled toggle and
            // IP matching are both on and the key is not one of ServerInfo.DEFAULT_TOKENS.
            if (condition.isEnabled() && !ServerInfo.DEFAULT_TOKENS.contains(searchKey) && filter.matchesIp()) {
                String[] ipaddresses = info.getAddressList();
                boolean matchedFound = false;
                StringBuilder stringBuilder = new StringBuilder();
                if (ipaddresses != null) {
                    for (String ipaddr : ipaddresses) {
                        if (!TextUtils.isEmpty(ipaddr)) {
                            stringBuilder.append(ipaddr).append(",");
                            if (ipaddr.toLowerCase(Locale.US).contains(searchKey)) {
                                matchedFound = true;
                            }
                        }
                    }
                    if (stringBuilder.toString().endsWith(",")) {
                        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                    }
                }

                if (info.getPeerId() != null && info.getPeerId().toLowerCase(Locale.US).contains(searchKey)) {
                    _vh.headerView.setVisibility(View.VISIBLE);
                    _vh.secondaryText.setText(info.getPeerId());
                    if (info.getPeerId().toLowerCase(Locale.US).contains(searchKey)) {
                        ViewUtils.highlightMatches(_vh.secondaryText, info.getPeerId(), searchKey, 0, true, false);
                    }
                    _vh.primaryText.setVisibility(View.VISIBLE);
                    _vh.secondaryText.setVisibility(View.VISIBLE);
                }

                if (matchedFound) {
                    _vh.headerView.setVisibility(View.VISIBLE);
                    _vh.footerText.setText(stringBuilder.toString());
                    ViewUtils.highlightMatches(_vh.footerText, stringBuilder.toString(), searchKey, 0, true, false);
                    _vh.tertiaryText.setVisibility(View.VISIBLE);
                    _vh.footerText.setVisibility(View.VISIBLE);
                }
            }
            // Reads the logon text set above, so this must stay after the logon-line block.
            if (condition.isShowLogonUser() && filter.matchesUser()) {
                String userName = _vh.extraView.getText().toString();
                if (userName != null && userName.toLowerCase(Locale.US).contains(searchKey)) {
                    ViewUtils.highlightMatches(_vh.extraView, userName, searchKey, 0, true, false);
                }
            }
            if (condition.isShowCompactDevice() && filter.matchesDeviceName()) {
                String deviceName = _vh.subtitleView.getText().toString();
                if (deviceName != null && deviceName.toLowerCase(Locale.US).contains(searchKey)) {
                    ViewUtils.highlightMatches(_vh.subtitleView, deviceName, searchKey, 0, true, false);
                }
            }
            if (condition.isShowNotes() && filter.matchesNotes()) {
                String note = _vh.tagView.getText().toString();
                if (note != null && note.toLowerCase(Locale.US).contains(searchKey)) {
                    ViewUtils.highlightMatches(_vh.tagView, note, searchKey, 0, true, false);
                }
            }
        }

        _vh.itemView.setTag(item);
        // Outside edit mode the row is always enabled. In edit mode it needs a selectable group
        // and selectionEnabled.
        _vh.itemView.setEnabled((group.isSelectable() && selectionEnabled) || !editMode);
        _vh.selectCheckBox.setEnabled((group.isSelectable() && selectionEnabled) || !editMode);

        _vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode a tap toggles selection, redraws the row, updates the header's
                // checked state and then the selection set, in that order. Example: the item at
                // position 7 with item index 2 has its header at 7 - 2 - 1 = 4.
                if (editMode) {
                    item.setSelected(!item.isSelected());
                    notifyItemChanged(position);
                    // the group header sits just before the first item of the section
                    updateGroupCheckState(visibleGroups.get(section), position - _itemIndex - 1);
                    updateSelectionState(item);
                    return;
                }
                // Outside edit mode, the tapped view and the item go to the listener.
                itemClickListener.onItemAction(v, item);

            }
        });

        _vh.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // The long press is always consumed, even with no listener.
                if (itemClickListener != null) {
                    itemClickListener.onRefresh();
                }
                return true;
            }
        });


        // The overflow, share, edit, copy and action buttons all call onItemAction with their own
        // view. The listener tells them apart by the view.
        _vh.overflowButton.setVisibility(View.VISIBLE);
        _vh.overflowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemAction(v, item);
            }
        });


        _vh.shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View _view) {
                itemClickListener.onItemAction(_view, item);
            }
        });

        permissionChecker.setPermissionInfo(info.getFeatures(), info.getFeatureMask(), info.getCategoryId());
        int mServerType = info.getServerType();
        String mServerVersion = info.getVersion();
        if (mServerType == 3) {
            VersionUtils.compareVersions(mServerVersion, "3.3.8.0");
        }
        _vh.shareButton.setVisibility(View.GONE);
        _vh.editButton.setVisibility(View.GONE);

        _vh.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemAction(v, item);
            }
        });
        _vh.copyButton.setVisibility(View.GONE);

        _vh.copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemAction(v, item);
            }
        });

        _vh.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                itemClickListener.onItemAction(_view, item);
            }
        });

        // The divider marks the checked item, but only outside edit mode.
        _vh.bottomDivider.setVisibility(item.isChecked() && !editMode ? View.VISIBLE : View.GONE);

        // State 1 shows a formatted line with the active count and access level. State 2 shows a
        // fixed text. States 0 and -1 hide the view. Any other value leaves statusText as the
        // recycled holder last had it.
        switch (info.getState()) {
            case 1:
                _vh.statusText.setVisibility(View.VISIBLE);
                _vh.statusText.setCompoundDrawablesWithIntrinsicBounds(AppResources.DrawableIds.ic_server_state_count, 0, 0, 0);
                _vh.statusText.setText(_vh.statusText.getResources().getString(AppResources.StringIds.server_state_count_format, info.getActiveCount(), info.getAccessLevel()));
                break;
            case 2:
                _vh.statusText.setVisibility(View.VISIBLE);
                _vh.statusText.setCompoundDrawablesWithIntrinsicBounds(AppResources.DrawableIds.ic_server_state_text, 0, 0, 0);
                _vh.statusText.setText(AppResources.StringIds.server_state_text);
                break;
            case 0:
            case -1:
                _vh.statusText.setVisibility(View.GONE);
                break;
        }

        // Keyed servers never show the subtitle, which overrides the host-name branch above.
        if (info.hasSessionKey()) {
            _vh.subtitleView.setVisibility(View.GONE);
        }
        _vh.selectCheckBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        _vh.menuButton.setVisibility(editMode ? View.GONE : View.VISIBLE);
        // Remembers where the checked item is so a later clearCheckedExcept can redraw that row.
        if (item.isChecked() && lastCheckedPosition != position) {
            lastCheckedPosition = position;
        }
        // Toggles the item's check, unchecks every other item, then posts onIndexSelected so the
        // listener runs after this click is handled.
        _vh.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.setChecked(!item.isChecked());
                clearCheckedExcept(item, position);
                _vh.bottomDivider.post(() -> {
                    if (itemClickListener != null) itemClickListener.onIndexSelected(position);
                });
            }
        });

        // The tag caches the menu icon id so an unchanged icon is not reloaded.
        int menuRes = item.isChecked() ? DesignResourceIds.DrawableRes.ic_menu_checked : DesignResourceIds.DrawableRes.ic_menu_unchecked;
        if (_vh.menuButton.getTag() == null || (int) _vh.menuButton.getTag() != menuRes) {
            _vh.menuButton.setImageResource(menuRes);
            _vh.menuButton.setTag(menuRes);
        }

        // Follows the same order as the edit-mode row tap, but does not call notifyItemChanged for
        // the row, since the checkbox already shows its new state.
        _vh.selectCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                item.setSelected(!item.isSelected());
                updateGroupCheckState(visibleGroups.get(_sectionIndex), position - _itemIndex - 1);
                updateSelectionState(item);
            }
        });
        _vh.selectCheckBox.setChecked(item.isSelected());
        // Favorites shows the avatar only for favorite items and sets the favorite button image.
        // Otherwise both views are hidden.
        if (showFavorites) {
            boolean isFav = favoriteIds.contains(item.getServerInfo().getGroupName());
            _vh.avatarView.setVisibility(!isFav ? View.INVISIBLE : View.VISIBLE);
            _vh.favoriteButton.setImageResource(isFav ? AppResources.DrawableIds.ic_favorite_on : AppResources.DrawableIds.ic_favorite_off);
            _vh.favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemAction(v, item);
                }
            });
        } else {
            _vh.avatarView.setVisibility(View.GONE);
            _vh.favoriteButton.setVisibility(View.GONE);
        }
    }

    /**
     * A group counts as checked when every item is selected, and an empty group counts as checked.
     * The header at groupPosition is redrawn only when the flag actually changes.
     */
    void updateGroupCheckState(ServerItem groupListItem, int groupPosition) {
        boolean groupSelected = true;
        for (ServerItem2 listItem : groupListItem.items.values()) {
            if (!listItem.isSelected()) {
                groupSelected = false;
                break;
            }
        }
        if (groupListItem.isChecked() != groupSelected) {
            groupListItem.setChecked(groupSelected);
            notifyItemChanged(groupPosition);
        }
    }
}
