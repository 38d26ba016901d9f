/*
 * Shows a single radio-style section of group filter choices driven by a ConditionSet. setItems
 * stores incoming items in pendingItems and fires an internal DataSetObservable; ConditionObserver
 * then runs them through an empty-group filter, and buildSections rebuilds the section and
 * redraws. Any ConditionSet change fires the same rebuild, and binding checks each row against the
 * set's tag and type. Taps pass the row's item to an optional OnItemClickListener.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galsario.file.datalist.ChainFilter;
import com.galsario.remote.AppResources;
import com.galsario.remote.serverlist.ServerListGroup;
import com.galsario.remote.utils.adapter.SectionedAdapter;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerGroupAdapter2 extends SectionedAdapter<ItemViewHolder, RadioItemViewHolder, RecyclerView.ViewHolder> {
    private final Activity activity;
    private final Context context;
    private final ConditionSet conditionSet;
    private final DataSetObservable dataSetObservable = new DataSetObservable();
    private final SparseBooleanArray sectionExpanded = new SparseBooleanArray();
    /**
     * Raw input kept between rebuilds, so a condition change can refilter it without the caller
     * resending items.
     */
    private final List<ServerListGroup.ServerListItem> pendingItems = new ArrayList<>();
    public final List<ServerListGroup> sections = new ArrayList<>();
    private final Logger logger = LoggerFactory.getLogger("ST-Remote");
    private OnItemClickListener listener;

    /**
     * The context must be an Activity, or the cast throws ClassCastException. The internal
     * observer is registered before subscribing to the ConditionSet because its addObserver calls
     * back at once: that first callback already rebuilds the section from the empty pendingItems,
     * giving just the two fixed entries.
     */
    public ServerGroupAdapter2(Context context, ConditionSet conditionSet) {
        this.context = context;
        this.activity = (Activity) context;
        this.conditionSet = conditionSet;

        dataSetObservable.registerObserver(new ConditionObserver());
        conditionSet.addObserver((o, arg) -> {
            if (o instanceof ConditionSet) {
                dataSetObservable.notifyChanged();
            }
        });
    }

    private void buildSections(List<ServerListGroup.ServerListItem> items) {
        sections.clear();

        // Always one section: two fixed tag entries first, then the filtered items, so those items
        // start at position 2.
        ServerListGroup building = new ServerListGroup(AppResources.StringIds.group_section_title, AppResources.DrawableIds.ic_group_section);
        building.items.add(ServerListGroup.ServerListItem.ofTag(context.getString(AppResources.StringIds.group_tag_label)));
        building.items.add(ServerListGroup.ServerListItem.ofManagedTag(context.getString(AppResources.StringIds.group_managed_tag_label)));
        building.items.addAll(items);

        sections.add(building);

        notifyDataSetChanged();
    }

    @Override
    protected void onBindItemViewHolder(RadioItemViewHolder cvh, int section, int position, int index) {
        final ServerListGroup.ServerListItem item = sections.get(section).items.get(position);

        cvh.textView.setText(item.name);
        // Each ConditionSet change rebuilds and redraws, so the check mark follows the current tag
        // and type.
        boolean isChecked = item.matches(conditionSet.getTag(), conditionSet.getType());
        cvh.radioButton.setChecked(isChecked);
        // The divider shows only for items whose type is 1.
        cvh.divider.setVisibility(1 == item.type ? View.VISIBLE : View.GONE);
        // The item is stored as the view tag, so the click handler reads whatever item was bound
        // last to this container.
        cvh.container.setTag(item);
        cvh.container.setOnClickListener(v -> {
            ServerListGroup.ServerListItem data = (ServerListGroup.ServerListItem) v.getTag();
            if (listener != null) {
                listener.onItemClick(data);
            }
        });
    }

    @Override
    protected void onBindHeaderViewHolder(ItemViewHolder sh, int section, int position) {
        ServerListGroup group = sections.get(section);

        sh.titleView.setText(group.nameId);
        sh.titleView.setCompoundDrawablesWithIntrinsicBounds(group.iconId, 0, 0, 0);
    }

    @Override
    protected RadioItemViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(context);

        return new RadioItemViewHolder(
                inflater.inflate(AppResources.Layout2.item_group_radio, viewGroup, false)
        );
    }

    @Override
    protected ItemViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(context);

        return new ItemViewHolder(
                inflater.inflate(AppResources.Layout2.item_group_section, viewGroup, false)
        );
    }

    public void setItems(List<ServerListGroup.ServerListItem> items) {
        pendingItems.clear();
        if (items != null) {
            pendingItems.addAll(items);
        }

        dataSetObservable.notifyChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getItemCountInSection(int section) {
        // A section with no stored entry counts as expanded and shows all its items; storing false
        // for it reports zero items.
        if (sectionExpanded.get(section, true /*defaults to true*/)) {
            return sections.get(section).items.size();
        }
        return 0;
    }

    @Override
    protected int getSectionCount() {
        return sections.size();
    }

    @androidx.annotation.UiThread
    public void clearSections(boolean notify) {
        sections.clear();
        if (notify) {
            notifyDataSetChanged();
        }
    }

    /**
     * No section has a footer; the footer create method returns null and the bind method does
     * nothing.
     */
    @Override
    protected boolean hasFooter(int section) {
        return false;
    }

    @Override
    protected void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int section) {

    }

    @Override
    protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup viewGroup, int i) {
        return null;
    }

    /**
     * Returns null with no sections, and an empty string when the sections hold no items. Only a
     * strictly longer name replaces the current one, so ties keep the first: names ab, cd, xyz
     * give xyz, while ab and cd alone give ab.
     */
    public String getLongestItemLabel() {
        if (sections.isEmpty()) {
            return null;
        } else {
            String longestLabel = "";
            for (ServerListGroup group : sections) {
                if (group.items != null && !group.items.isEmpty()) {
                    for (ServerListGroup.ServerListItem item : group.items) {
                        if (item.name.length() > longestLabel.length()) {
                            longestLabel = item.name;
                        }
                    }
                }
            }
            return longestLabel;
        }
    }

    private class ConditionObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            final ChainFilter emptyFilter =
                    new ServerListGroup.EmptyGroupFilter(null).
                            setShowEmpty(conditionSet.isShowEmptyGroup());

            final List filtered = new ArrayList<>();

            // What goes into the section is the filter's rejectedItems for pendingItems, with
            // showEmpty taken from the ConditionSet; a null result leaves only the two fixed
            // entries.
            List managedTeams = emptyFilter.rejectedItems(pendingItems);

            if (null != managedTeams) {
                filtered.addAll(managedTeams);
            }

            buildSections(filtered);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(ServerListGroup.ServerListItem item);
    }
}
