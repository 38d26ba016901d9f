/*
 * Backs a RecyclerView of server entries. setItems stores and sorts the full list, and every
 * change to the filter state, search filter or favorites goes through dataObservable to
 * ItemsObserver, which rebuilds the visible list. The rebuilt list is sorted with the shared
 * comparator, and applyFilteredItems then syncs each item's selected and favorite flags from
 * selectedIds and favoriteIds, both keyed by group name. onBindViewHolder draws one row from
 * visibleItems, highlights search matches and wires every button back to childClickListener. In
 * edit mode taps toggle selection through onItemChecked, which reports to selectAllListener;
 * outside edit mode they forward the item as an action.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.file.datalist.ChainFilter;
import com.galsario.remote.AppResources;
import com.galsario.remote.SearchFilter;
import com.galsario.remote.bean.ServerInfo;
import com.galsario.remote.serverlist.ServerItem;
import com.galsario.remote.serverlist.ServerItem2;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.service.policy.DevicePolicy;
import com.galsario.remote.service.policy.UiControl;
import com.galsario.remote.utils.ComputerComparator;
import com.galsario.remote.utils.PermissionChecker;
import com.galsario.remote.utils.RemoteSessionConfig;
import com.galsario.remote.utils.StatusCodes;
import com.galsario.remote.utils.VersionUtils;
import com.galsario.remote.utils.ViewUtils;
import resources.DesignResourceIds;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerListAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<DeviceViewHolder>
    implements ConditionBuilder<ServerItem2> {
    /**
     * compactMode picks the row layout in onCreateViewHolder; showFavorites decides whether the
     * favorite star and avatar are shown.
     */
    private final boolean compactMode, showFavorites;

    private final ServerFilterState condition;

    private final LayoutInflater inflater;
    /**
     * Package-private so SelectClickListener can report the index of a menu tap; it is set through
     * setOptions.
     */
    ServerListListener childClickListener;

    /**
     * The full, sorted data set from setItems; filtering reads it but never removes from it.
     */
    private final List<ServerItem2> allItems = new ArrayList<>();
    /**
     * The filtered, sorted subset actually shown; adapter positions index into this list.
     */
    private final List<ServerItem2> visibleItems = new ArrayList<>();
    /**
     * Its only observer is ItemsObserver, so notifyChanged here rebuilds visibleItems
     * synchronously.
     */
    private final DataSetObservable dataObservable = new DataSetObservable();
    private final Logger logger = LoggerFactory.getLogger("ST-ServerList");
    private final ComputerComparator comparator = new ComputerComparator();
    private final RemoteSessionConfig.SessionConfigBuilder configBuilder = RemoteSessionConfig.SessionConfigBuilder.create();
    private final PermissionChecker permissionChecker = new PermissionChecker();

    public StatusCodes sorter;
    /**
     * Group names of selected items; names can remain while their items are hidden, so a selection
     * survives a filter change.
     */
    private final Set<String> selectedIds = new HashSet<>();
    private final Set<String> favoriteIds = new HashSet<>();
    private SelectionCallback selectAllListener;
    /**
     * Cleared by setItems; while it is false, edit mode disables rows and checkboxes.
     */
    private boolean selectAllPending;
    private boolean editMode;

    private final SearchFilter filter = new SearchFilter();

    public ServerListAdapter(
        final Context context,
        boolean compact,
        @NonNull ServerFilterState cond,
        SearchFilter filter) {

        compactMode = compact;
        inflater = LayoutInflater.from(context);
        // Registered before anything can notify, so the very first notifyChanged already filters.
        dataObservable.registerObserver(new ItemsObserver());
        condition = cond;
        // Any change published by the filter state triggers a full refilter; the instanceof check
        // ignores other observables.
        cond.addObserver((observable, data) -> {
            if (observable instanceof ServerFilterState) {
                dataObservable.notifyChanged();
            }
        });
        this.filter.copyFrom(filter);

        showFavorites = false;
    }

    @Override
    public ServerListAdapter setOptions(final ServerListListener onChildItemClickListener) {
        this.childClickListener = onChildItemClickListener;
        return this;
    }

    /**
     * Rebuilds visibleItems from allItems whenever dataObservable fires, then lets the base
     * observer run.
     */
    private class ItemsObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            final List<ServerItem2> items = new ArrayList<>();
            // Each filter wraps the previous one, forming a chain; if no filter is added, it stays
            // null and every item passes.
            ChainFilter<ServerItem2> filter = null;

            if (!condition.isShowOffLineDevice()) {
                filter = new ServerItem2.OfflineFilter(null);
            }
            if (condition.isShowFavoritesOnly()) {
                filter = new ServerItem2.FavoriteFilter(filter);
            }
            // The keyword filter checks a field only when the filter state shows that field and
            // the search filter also matches it; computer name depends on the search filter alone.
            if (condition.isSearching()) {
                filter = new ServerItem2.KeywordFilter(filter)
                    .setKeyword(condition.getSearchKey())
                    .setDeviceName(condition.isShowCompactDevice() && ServerListAdapter.this.filter.matchesDeviceName())
                    .setUser(condition.isShowLogonUser() && ServerListAdapter.this.filter.matchesUser())
                    .setNotes(condition.isShowNotes() && ServerListAdapter.this.filter.matchesNotes())
                    .setIp(condition.isEnabled() && ServerListAdapter.this.filter.matchesIp())
                    .setComputerName(ServerListAdapter.this.filter.matchesComputerName())
                    .setDomain(condition.isShowDomain() && ServerListAdapter.this.filter.matchesDomain());
            }
            ServerItem.ServerItemKind type = condition.getGroupType();
            // A SCHEDULE group type, like a null one, adds no group restriction.
            if (type != null && type != ServerItem.ServerItemKind.SCHEDULE) {
                filter = new ServerItem2.GroupFilter(filter)
                    .setGroup(condition.getGroupId());
            }

            if (filter != null) {
                // The list that rejectedItems returns for the whole data set becomes the visible
                // candidates; a null or empty result leaves nothing visible.
                List<ServerItem2> sublist = filter.rejectedItems(allItems);
                if (sublist != null && sublist.size() > 0)
                    items.addAll(sublist);
            } else {
                items.addAll(allItems);
            }
            // Sorted with the same comparator as setItems and setFirstLabel, so row order stays
            // consistent across refilters.
            Collections.sort(items, comparator);
            applyFilteredItems(items);

            super.onChanged();
        }
    }

    /**
     * Replaces visibleItems and recomputes each row's selected and favorite flags from the id
     * sets, keyed by group name.
     */
    private void applyFilteredItems(@Nullable final List<ServerItem2> items) {

        visibleItems.clear();
        if (items != null)
            visibleItems.addAll(items);

        // Stays true only if every visible item is both in selectedIds and selectable, and an
        // empty list leaves it true. For example, three rows with two selected yield false.
        boolean toggleOn = true;
        for (ServerItem2 item : visibleItems) {
            // An id in selectedIds whose item is not selectable is shown unselected but stays in
            // the set.
            if (selectedIds.contains(item.getServerInfo().getGroupName()) && item.isSelectable()) {
                item.setSelected(true);
            } else {
                toggleOn = false;
                item.setSelected(false);
            }
            item.setFavorite(favoriteIds.contains(item.getServerInfo().getGroupName()));
        }
        // The select-all state is reported only in edit mode.
        if (selectAllListener != null && editMode) {
            selectAllListener.onSelectionUpdated(toggleOn, selectedIds);
        }
        notifyDataSetChanged();
    }


    @Override
    public ConditionBuilder<ServerItem2> setEnabled(boolean flag) {
        return this;
    }

    @Override
    public void setFirstLabel(@Nullable String label, @Nullable String order) {
        // Resorts the visible rows at once; allItems keeps its old order until the next setItems.
        comparator.setSorting(label, order);
        Collections.sort(visibleItems, comparator);
        notifyDataSetChanged();
    }

    @Override
    public ConditionBuilder<ServerItem2> setSecondLabel(@Nullable String sortType, @Nullable String sortOrder) {
        // Only changes the comparator; the new order appears on the next refilter or setItems.
        comparator.setSorting(sortType, sortOrder);
        return this;
    }


    @NonNull
    @Override
    public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // compactMode chooses between the two row layouts; viewType is not consulted.
        if (!compactMode) {
            final View itemView = inflater.inflate(AppResources.Layout2.l0, parent, false);
            return new DeviceViewHolder(itemView);
        }
        return new DeviceViewHolder(inflater.inflate(AppResources.Layout2.m0, parent, false));
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, int position) {
        final ServerItem2 item = visibleItems.get(position);
        final ServerInfo info = item.getServerInfo();
        // Rows without server info keep whatever the recycled holder last showed.
        if (info == null) return;

        // The builder is a shared field, reloaded from the item's bean on each bind; the int it
        // yields is used as the icon's image resource.
        final int state = configBuilder
            .fromSessionBean(info)
            .setMode(0)
            .setDualScreen(item.isDualScreen())
            .setReconnecting(false)
            .setRecording(info.hasSessionKey())
            .build()
            .getStatusStringRes();

        holder.titleView.setText(info.getName());
        // The last resource id is kept in the icon's tag, so setImageResource runs only when a
        // recycled holder shows a different state.
        if (holder.iconView.getTag() == null || ((int) holder.iconView.getTag()) != state) { // reduce View updates
            holder.iconView.setTag(state);
            holder.iconView.setImageResource(state);
        }

        if (condition.isShowCompactDevice()) {
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setText(info.getHostName());
        } else holder.subtitleView.setVisibility(View.GONE);

        if (condition.isShowNotes() && !TextUtils.isEmpty(info.getExtra())) {
            holder.tagView.setVisibility(View.VISIBLE);
            holder.tagView.setText(info.getExtra());
        } else
            holder.tagView.setVisibility(View.GONE);

        // Defaults to true; the policy's showOsLogon overrides it only when every level of the
        // policy chain is present.
        boolean osLogonEnabled = true;
        UiControl uiControl;
        DevicePolicy policy = PolicyManager.getInstance().getPolicy();
        if (policy != null
            && policy.policy != null && (uiControl = policy.policy.uiControl) != null
            && uiControl.showOsLogon != null) {
            osLogonEnabled = uiControl.showOsLogon;
        }

        // The two flags differ only in osLogonEnabled, so at most one is true. Both need the
        // logon-user column shown, an enabled server and a device type other than 11.
        boolean showStart1
            = condition.isShowLogonUser() && osLogonEnabled
            && info.isEnabled() && info.deviceType != 11;
        boolean showStart2
            = condition.isShowLogonUser() && !osLogonEnabled
            && info.isEnabled() && info.deviceType != 11;

        if (showStart1) {
            holder.extraView.setVisibility(View.VISIBLE);
            holder.extraView.setText(info.getFullAddress(condition.isShowDomain()));
        } else if (showStart2 && filter.matchesUser()) {
            holder.extraView.setVisibility(View.VISIBLE);
            holder.extraView.setText("");
        } else
            holder.extraView.setVisibility(View.GONE);

        // Recycled holders may still show these search-detail views, so each bind hides them
        // before the search block decides what to reveal.
        holder.headerView.setVisibility(View.GONE);
        holder.primaryText.setVisibility(View.GONE);
        holder.secondaryText.setVisibility(View.GONE);
        holder.tertiaryText.setVisibility(View.GONE);
        holder.footerText.setVisibility(View.GONE);

        if (condition.isSearching() && !TextUtils.isEmpty(condition.getSearchKey())) {
            // Both the key and each field are lowercased with Locale.US, so matching is
            // case-insensitive whatever the device locale.
            final String matchThis = condition.getSearchKey().toLowerCase(Locale.US);
            String search = holder.titleView.getText().toString();
            if (!TextUtils.isEmpty(search)
                && (search.toLowerCase(Locale.US).contains(matchThis))
                && filter.matchesComputerName()) {
                ViewUtils.highlightMatches(holder.titleView, search, matchThis, 0, true, false);
            }
            // search in ip
            if (condition.isEnabled()
                && !ServerInfo.DEFAULT_TOKENS.contains(matchThis)
                && filter.matchesIp()) {
                final StringBuilder sb = new StringBuilder();
                final String[] ipArray = info.getAddressList();
                boolean ipAdded = false;
                if (ipArray != null) {
                    for (String ip : ipArray) {
                        if (!TextUtils.isEmpty(ip)) {
                            sb.append(ip).append(",");
                            if (ip.toLowerCase(Locale.US).contains(matchThis))
                                ipAdded = true;
                        }
                    }
                    if (sb.toString().endsWith(","))
                        sb.deleteCharAt(sb.length() - 1);
                }
                // A matching peer id reveals the header, with primaryText and the highlighted id
                // in secondaryText.
                if (info.getPeerId() != null) {
                    if (info.getPeerId().toLowerCase(Locale.US).contains(matchThis)) {
                        holder.headerView.setVisibility(View.VISIBLE);

                        holder.secondaryText.setText(info.getPeerId());
                        if (info.getPeerId().toLowerCase(Locale.US).contains(matchThis))
                            ViewUtils.highlightMatches(holder.secondaryText, info.getPeerId(), matchThis, 0, true, false);

                        holder.primaryText.setVisibility(View.VISIBLE);
                        holder.secondaryText.setVisibility(View.VISIBLE);
                    }
                }

                // Shown only when at least one address contains the key; the footer then lists
                // every address, with the key highlighted inside the joined text.
                if (ipAdded) {
                    holder.headerView.setVisibility(View.VISIBLE);
                    holder.footerText.setText(sb.toString());
                    ViewUtils.highlightMatches(holder.footerText, sb.toString(), matchThis, 0, true, false);

                    holder.tertiaryText.setVisibility(View.VISIBLE);
                    holder.footerText.setVisibility(View.VISIBLE);
                }
            }

            // These highlights reuse text set earlier in this bind, so they must stay after the
            // code that fills extraView, subtitleView and tagView.
            if (condition.isShowLogonUser() && filter.matchesUser()) {
                search = holder.extraView.getText().toString();
                if (!TextUtils.isEmpty(search) && search.toLowerCase(Locale.US).contains(matchThis)) {
                    ViewUtils.highlightMatches(holder.extraView, search, matchThis, 0, true, false);
                }
            }

            if (condition.isShowCompactDevice() && filter.matchesDeviceName()) {
                search = holder.subtitleView.getText().toString();
                if (!TextUtils.isEmpty(search) && search.toLowerCase(Locale.US).contains(matchThis)) {
                    ViewUtils.highlightMatches(holder.subtitleView, search, matchThis, 0, true, false);
                }
            }

            if (condition.isShowNotes() && filter.matchesNotes()) {
                search = holder.tagView.getText().toString();
                if (!TextUtils.isEmpty(search) && search.toLowerCase(Locale.US).contains(matchThis)) {
                    ViewUtils.highlightMatches(holder.tagView, search, matchThis, 0, true, false);
                }
            }
        }

        holder.itemView.setTag(item);
        // Parsed as (selectable && selectAllPending) || !editMode. Outside edit mode every row is
        // enabled; in edit mode a row is enabled only if it is selectable while selectAllPending
        // is true.
        holder.itemView.setEnabled(item.isSelectable() && selectAllPending || !editMode);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // In edit mode a tap flips the item's selection, redraws its row and updates
                // selectedIds; otherwise the item is handed to the listener together with the
                // tapped view.
                if (editMode) {
                    item.setSelected(!item.isSelected());
                    int pos = holder.getAdapterPosition();
                    notifyItemChanged(pos);
                    onItemChecked(item);
                } else childClickListener.onItemAction(v, item);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returns true whether or not a listener exists, so a long press is consumed and
                // does not also count as a click.
                if (childClickListener != null) {
                    childClickListener.onRefresh();
                }
                return true;
            }
        });

        holder.overflowButton.setVisibility(View.VISIBLE);

        holder.overflowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                childClickListener.onItemAction(v, item);
            }
        });

        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                childClickListener.onItemAction(v, item);
            }
        });

        permissionChecker.setPermissionInfo(info.getFeatures(), info.getFeatureMask(), info.getCategoryId());
        int serverType = info.getServerType();
        String version = info.getVersion();

        if (serverType == 3) {
            final String minVersion = "3.3.8.0";
            VersionUtils.compareVersions(version, minVersion);
        }

        // Share, edit and copy buttons are hidden on every bind; their listeners each forward the
        // item with their own view.
        holder.shareButton.setVisibility(View.GONE);


        holder.editButton.setVisibility(View.GONE);
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                childClickListener.onItemAction(v, item);
            }
        });

        holder.copyButton.setVisibility(View.GONE);
        holder.copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                childClickListener.onItemAction(v, item);
            }
        });

        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                childClickListener.onItemAction(v, item);
            }
        });

        final int res;
        // The menu icon reflects whether the item is the exclusive one, and the bottom divider is
        // shown only for that item.
        if (item.isExclusive()) {
            res = DesignResourceIds.DrawableIds.k;
        } else {
            res = DesignResourceIds.DrawableIds.i;
        }
        // Uses the same tag caching as the status icon, so the image is reset only when the
        // resource changes.
        if (holder.menuButton.getTag() == null || ((int) holder.menuButton.getTag()) != res) {
            holder.menuButton.setImageResource(res);
            holder.menuButton.setTag(res);
        }
        // A new listener per bind captures this item and holder, so a recycled holder never
        // reports a previous item.
        holder.menuButton.setOnClickListener(new SelectClickListener(this, item, holder));

        holder.bottomDivider.setVisibility(
            item.isExclusive() ? View.VISIBLE : View.GONE);

        // States -1 and 0 hide the status line, 1 shows the active count and access level, and 2
        // shows a fixed message. Other values leave the line as the recycled holder had it.
        switch (item.getServerInfo().getState()) {
            case -1:
            case 0:
                holder.statusText.setVisibility(View.GONE);
                break;
            case 1:
                holder.statusText.setVisibility(View.VISIBLE);
                holder.statusText.setCompoundDrawablesWithIntrinsicBounds(AppResources.DrawableIds.x4, 0, 0, 0);
                holder.statusText.setText(holder.statusText.getResources()
                    .getString(AppResources.StringIds.N9, info.getActiveCount(), info.getAccessLevel()));
                break;
            case 2:
                holder.statusText.setVisibility(View.VISIBLE);
                holder.statusText.setCompoundDrawablesWithIntrinsicBounds(AppResources.DrawableIds.w4, 0, 0, 0);
                holder.statusText.setText(AppResources.StringIds.M9);
                break;
        }

        // Placed after the compact-device branch, so an item with a session key always hides the
        // subtitle.
        if (item.getServerInfo().hasSessionKey()) {
            holder.subtitleView.setVisibility(View.GONE);
        }

        holder.selectCheckBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // The checkbox toggles its own checked state on click, so only the item and selectedIds
        // are updated here, without redrawing the row.
        holder.selectCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.setSelected(!item.isSelected());
                onItemChecked(item);
            }
        });
        holder.selectCheckBox.setChecked(item.isSelected());
        // Same enable rule as the row itself.
        holder.selectCheckBox.setEnabled(item.isSelectable() && selectAllPending || !editMode);

        // The menu button and the checkbox swap places between normal and edit mode.
        holder.menuButton.setVisibility(editMode ? View.GONE : View.VISIBLE);

        if (showFavorites) {
            holder.avatarView.setVisibility(favoriteIds.contains(item.getServerInfo().getGroupName())
                ? View.VISIBLE : View.INVISIBLE);
            boolean flag = favoriteIds.contains(item.getServerInfo().getGroupName());
            holder.avatarView.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
            holder.favoriteButton.setImageResource(
                flag ? AppResources.DrawableIds.L1
                    : AppResources.DrawableIds.K1);
            holder.favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    childClickListener.onItemAction(v, item);
                }
            });
        } else {
            holder.avatarView.setVisibility(View.GONE);
            holder.favoriteButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void setSortOrder(int type, String order) {

    }

    /**
     * Syncs selectedIds with the item's new flag, then reports whether every visible item is now
     * selected. With rows A, B and C where A and B are selected, checking C reports true and
     * unchecking B reports false. selectAllListener must be set before any selection is toggled.
     */
    void onItemChecked(ServerItem2 selected) {
        if (selected.isSelected()) {
            selectedIds.add(selected.getServerInfo().getGroupName());
        } else {
            selectedIds.remove(selected.getServerInfo().getGroupName());
        }

        boolean selectAll = true;
        for (ServerItem2 item : visibleItems) {
            if (!item.isSelected()) {
                selectAll = false;
                break;
            }
        }

        selectAllListener.onSelectionUpdated(selectAll, selectedIds);
    }

    /**
     * Keeps at most one visible item exclusive. Tapping the current one clears it; tapping another
     * clears the old one first and then marks the new one, redrawing each changed row. Always
     * returns true.
     */
    boolean selectExclusively(ServerItem2 item) {
        synchronized (visibleItems) {

            if (item.isExclusive()) { // turn off
                item.setExclusive(false);
                notifyItemChanged(visibleItems.indexOf(item));
            } else {                          // turn on
                int existingIndex = -1;
                for (ServerItem2 it : visibleItems) {
                    if (it.isExclusive()) {
                        existingIndex = visibleItems.indexOf(it);
                        break;
                    }
                }
                if (existingIndex >= 0) {   // turn off old item
                    ServerItem2 it = visibleItems.get(existingIndex);
                    it.setExclusive(false);
                    notifyItemChanged(visibleItems.indexOf(it));
                }
                // select new item
                item.setExclusive(true);
                notifyItemChanged(visibleItems.indexOf(item));
            }
        }
        return true;
    }

    /**
     * Replaces the data set, sorts it, restores favorite flags, prunes selectedIds and then
     * refilters through dataObservable.
     */
    @Override
    public ServerListAdapter setItems(@Nullable Collection<ServerItem2> data) {
        allItems.clear();
        if (data != null) {
            allItems.addAll(data);
            Collections.sort(allItems, comparator);
        }

        for (ServerItem2 item : allItems) {
            item.setFavorite(favoriteIds.contains(item.getServerInfo().getGroupName()));
        }

        // Keeps only selected names whose item is present and selectable. With selectedIds {A, B,
        // C}, a selectable A and a non-selectable B, A moves to the new set, {B, C} is left, and
        // setSelectedIds({A}) replaces them. If no selected item qualifies, selectedIds stays
        // unchanged.
        if (selectedIds.size() > 0) {
            Set<String> selectable = new HashSet<>();
            for (ServerItem2 item : allItems) {
                if (selectedIds.contains(item.getServerInfo().getGroupName()) && item.isSelectable()) {
                    selectable.add(item.getServerInfo().getGroupName());
                    selectedIds.remove(item.getServerInfo().getGroupName());
                }
                // Every selected name has been matched, so the remaining items need no check.
                if (selectedIds.isEmpty()) break;
            }
            if (!selectable.isEmpty())
                setSelectedIds(selectable);
        }

        selectAllPending = false;

        // Runs ItemsObserver synchronously, rebuilding visibleItems and notifying the
        // RecyclerView.
        dataObservable.notifyChanged();

        return this;
    }

    /**
     * Selects every visible item and adds its name; names of hidden items already in selectedIds
     * stay. The listener hears true only in edit mode.
     */
    @Override
    public ConditionBuilder<ServerItem2> reset() {
        boolean toggleOn = true;

        for (ServerItem2 item : visibleItems) {
            item.setSelected(toggleOn);
            selectedIds.add(item.getServerInfo().getGroupName());
        }

        if (selectAllListener != null && editMode) {
            selectAllListener.onSelectionUpdated(toggleOn, selectedIds);
        }

        notifyDataSetChanged();

        return this;
    }

    /**
     * Mirror of reset: deselects visible items and removes their names, leaving selections of
     * hidden items in place.
     */
    @Override
    public ConditionBuilder<ServerItem2> clearFilters() {
        boolean toggleOn = false;
        for (ServerItem2 item : visibleItems) {
            item.setSelected(toggleOn);
            selectedIds.remove(item.getServerInfo().getGroupName());
        }
        if (selectAllListener != null && editMode) {
            selectAllListener.onSelectionUpdated(toggleOn, selectedIds);
        }
        notifyDataSetChanged();
        return this;
    }

    public SearchFilter getFilter() {
        return filter;
    }

    /**
     * Returns the adapter's own set, so callers that modify it change the selection directly.
     */
    public Set<String> getSelectedIds() {
        return selectedIds;
    }

    /**
     * Walks allItems in sorted order, so selected items that are currently hidden are included. An
     * item with a session key contributes all its labels instead of its group name.
     */
    public List<String> getSelectedNames() {
        List<String> label = new ArrayList<>();
        for (ServerItem2 item : allItems) {
            if (selectedIds.contains(item.getServerInfo().getGroupName())) {
                if (item.getServerInfo().hasSessionKey()) {
                    label.addAll(item.getServerInfo().getLabels());
                } else {
                    label.add(item.getServerInfo().getGroupName());
                }
            }
        }
        return label;
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    @Override
    public ConditionBuilder<ServerItem2> setShowAll(boolean flag) {
        return this;
    }

    @Override @MainThread
    public void setVisible(boolean flag) {
        // Empties only the visible list and leaves allItems intact, so a later refilter through
        // dataObservable refills it.
        visibleItems.clear();
        if (flag) { notifyDataSetChanged(); }
    }

    /**
     * Either transition clears selectedIds, and leaving edit mode also clears the selected flag of
     * every item, hidden ones included. Passing the current value does nothing.
     */
    public void setEditMode(boolean editable) {
        if (editMode != editable) {
            selectedIds.clear();
            editMode = editable;
            if (!editMode) {
                for (ServerItem2 item : allItems) {
                    item.setSelected(false);
                }
            }
            notifyDataSetChanged();
        }
    }

    public void setFilter(@NonNull SearchFilter filter) {
        // Refilters only when the new settings differ by equals, so an identical filter causes no
        // rebuild.
        if (!this.filter.equals(filter)) {
            this.filter.copyFrom(filter);
            dataObservable.notifyChanged();
        }
    }

    /**
     * A null set clears all favorites. Flags are set on allItems first, and the refilter then sets
     * them again on the visible items.
     */
    public void setFavoriteIds(Set<String> favorites) {
        favoriteIds.clear();
        if (favorites != null) {
            favoriteIds.addAll(favorites);
        }
        for (ServerItem2 item : allItems) {
            item.setFavorite(favoriteIds.contains(item.getServerInfo().getGroupName()));
        }
        dataObservable.notifyChanged();
    }

    /**
     * Only replaces the set; item flags follow on the next applyFilteredItems, for example after
     * setItems or a filter change.
     */
    public void setSelectedIds(Set<String> selectedIds) {
        this.selectedIds.clear();
        if (selectedIds != null) {
            this.selectedIds.addAll(selectedIds);
        }
    }

    public void setSelectAllListener(SelectionCallback callback) {
        this.selectAllListener = callback;
    }
}
