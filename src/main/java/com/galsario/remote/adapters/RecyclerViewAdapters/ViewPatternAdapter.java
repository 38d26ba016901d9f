/*
 * Lists server-list view options, each a ViewModeItem with a type and a label string resource.
 * Computer and group rows act as a radio pair, and the other display options are check boxes. The
 * group row adds expand-all and collapse-all buttons while checked, and the logon-user row adds a
 * domain toggle while checked. Every click goes to one shared listener with the clicked view,
 * whose tag holds a ViewModeItem naming the option. The model changes through toggleViewPattern
 * and setScheduleMode, which redraw the affected rows.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.AppResources;
import com.galsario.remote.RecyclerItemTouchListener;

import app.serverlist.ViewModeItem;
import app.serverlist.ViewModeItem.ViewMode;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ViewPatternAdapter extends RecyclerView.Adapter<PatternViewHolder> {
    private final Logger logger = LoggerFactory.getLogger("ST-Remote");

    private final Context context;

    private final LayoutInflater inflater;
    private List<ViewModeItem> items;

    private final RecyclerItemTouchListener.OnItemClickListener listener;
    /**
     * Starts from the constructor argument and is flipped here by the domain toggle; the listener
     * is told after each flip.
     */
    private boolean showDomain;
    /**
     * Starts false, so the layout-choice rows stay enabled until setScheduleMode(true).
     */
    private boolean scheduleMode;

    public ViewPatternAdapter(Context context, List<ViewModeItem> items,
                              RecyclerItemTouchListener.OnItemClickListener listener,
                              boolean isShowDomain) {
      this.context = context;
      this.inflater = LayoutInflater.from(context);
      this.items = items;
      this.listener = listener;
      this.showDomain = isShowDomain;
    }

  /**
   * Resolves every item's label plus one extra label and returns the longest by character count.
   * On a tie the earlier string is kept, and the extra label wins only when strictly longer. An
   * empty item list yields the extra label unless that is also empty.
   */
  public String getLongestLabel() {
    String longestStr = "";
    for (ViewModeItem item : items) {
      if (context.getResources().getString(item.getResId()).length() > longestStr.length()) {
        longestStr = context.getResources().getString(item.getResId());
      }
    }
    if (context.getResources().getString(AppResources.StringIds.view_pattern_extra_label).length() > longestStr.length()) {
      return context.getResources().getString(AppResources.StringIds.view_pattern_extra_label);
    }
    return longestStr;
  }


  @NonNull
  @Override
  public PatternViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // getItemViewType returns the enum ordinal, so only VP_GROUP rows get the group layout and
    // every other type shares the plain item layout.
    return new PatternViewHolder(inflater.inflate(viewType == ViewMode.VP_GROUP.ordinal() ? AppResources.Layout2.view_pattern_group_item : AppResources.Layout2.view_pattern_item, parent, false));
  }

    @Override
    public void onBindViewHolder(@NonNull final PatternViewHolder holder, final int position) {
        final ViewModeItem item = items.get(position);
        holder.label.setText(context.getResources().getString(item.getResId()));
        holder.setEnabled(item.isEnabled());

        // A holder may have been bound before, so the optional parts are hidden first and each
        // case below shows only what it needs; domainCheckBox can be absent from a layout, hence
        // the null check.
        holder.groupContainer.setVisibility(View.GONE);
        if (holder.domainCheckBox != null) {
            holder.domainCheckBox.setVisibility(View.GONE);
        }
        switch (item.getType()) {
            case VP_COMPUTER:
                holder.checkBox.setVisibility(View.GONE);
                holder.radioButton.setVisibility(View.VISIBLE);
                holder.radioButton.setChecked(item.isChecked());
                break;
            case VP_GROUP:
                holder.checkBox.setVisibility(View.GONE);
                holder.radioButton.setVisibility(View.VISIBLE);
                holder.radioButton.setChecked(item.isChecked());
                holder.groupContainer.setVisibility(View.VISIBLE);
                // The buttons show only while group view is the checked choice.
                if (item.isChecked()) {
                    holder.expandAllButton.setVisibility(View.VISIBLE);
                    holder.collapseAllButton.setVisibility(View.VISIBLE);

                    // Each button carries its own ViewModeItem tag so the shared listener can tell
                    // expand from collapse, though both report the group row's position.
                    ViewModeItem expandAll = new ViewModeItem(ViewMode.VP_EXPAND_ALL, 0);
                    holder.expandAllButton.setTag(expandAll);

                    ViewModeItem collapseAll = new ViewModeItem(ViewMode.VP_COLLAPSE_ALL, 0);
                    holder.collapseAllButton.setTag(collapseAll);

                    holder.expandAllButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onItemClick(v, position);
                        }
                    });

                    holder.collapseAllButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onItemClick(v, position);
                        }
                    });
                } else {
                    holder.expandAllButton.setVisibility(View.GONE);
                    holder.collapseAllButton.setVisibility(View.GONE);
                }
                break;
            case VP_COMPACT:
            case VP_SHOW_OFFLINE:
            case VP_SHOW_DEVICE_NAME:
            case VP_SHOW_NOTES:
            case VP_SHOW_FAVORITES_ONLY:
                // Of these toggles, only favorites-only and notes show the group container.
                if (item.getType() == ViewMode.VP_SHOW_FAVORITES_ONLY || item.getType() == ViewMode.VP_SHOW_NOTES) {
                    holder.groupContainer.setVisibility(View.VISIBLE);
                }
                holder.radioButton.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(item.isChecked());
                break;
            case VP_SHOW_LOGON_USER:
                // This row's layout must have the show_domain view, since it is used here without
                // the null check above; the toggle shows only while logon-user display is checked.
                holder.domainCheckBox.setVisibility(item.isChecked() ? View.VISIBLE : View.GONE);
                // Tagged VP_SHOW_DOMAIN so the listener sees a type distinct from the logon-user
                // row itself.
                holder.domainCheckBox.setTag(new ViewModeItem(ViewMode.VP_SHOW_DOMAIN, 0));
                holder.domainCheckBox.setChecked(showDomain);
                holder.domainCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flips the adapter's flag and the box before reporting: showDomain true
                        // becomes false, the box unchecks, then the listener runs.
                        showDomain = !showDomain;
                        holder.domainCheckBox.setChecked(showDomain);
                        listener.onItemClick(v, position);
                    }
                });
                holder.radioButton.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(item.isChecked());
                break;
            case VP_EXPAND_ALL:
                holder.radioButton.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.GONE);
                // Expand-all as its own row shows the group container; collapse-all below does
                // not.
                holder.groupContainer.setVisibility(View.VISIBLE);
                break;
            case VP_COLLAPSE_ALL:
                holder.radioButton.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.GONE);
                break;
        }

        // The listener gets 0 as the position on every row click, so it has to identify the option
        // from this tag.
        holder.rowView.setTag(item);
        holder.rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, 0);
                // The check box flips at once for feedback; the queued rebind then resets it from
                // item.isChecked(), so the final state follows the model.
                if (holder.checkBox != null) {
                    holder.checkBox.setChecked(!holder.checkBox.isChecked());
                }

                notifyItemChanged(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per ViewMode, keyed by ordinal.
        return items.get(position).getType().ordinal();
    }

    public void setItems(ArrayList<ViewModeItem> allTagList) {
        // Keeps the caller's list itself, so toggles and enable changes made here mutate the
        // caller's items.
        this.items = allTagList;
        notifyDataSetChanged();
    }

    public void setScheduleMode(final boolean scheduleMode) {
        // Does nothing when the mode is unchanged. Otherwise computer, group, expand-all and
        // collapse-all items are enabled only when the mode is off. The full redraw then passes
        // that to each holder's setEnabled, while display toggles keep their state.
        if (this.scheduleMode != scheduleMode) {
            logger.trace("enable:{}", scheduleMode);
            this.scheduleMode = scheduleMode;
            for (ViewModeItem item : items) {
                if (item.getType().equals(ViewMode.VP_COMPUTER) ||
                    item.getType().equals(ViewMode.VP_GROUP) ||
                    item.getType().equals(ViewMode.VP_COLLAPSE_ALL) ||
                    item.getType().equals(ViewMode.VP_EXPAND_ALL)) {
                    item.setEnabled(!scheduleMode);
                }
            }
            notifyDataSetChanged();
        }
    }

    public void toggleViewPattern(ViewModeItem.ViewMode type, int index) {
        switch (type) {
            case VP_COMPUTER:
            case VP_GROUP:
                for (ViewModeItem item : items) {
                    if (item.getType().equals(ViewMode.VP_COMPUTER) || item.getType().equals(ViewMode.VP_GROUP)) {
                        // Radio behaviour: only the item whose type equals the chosen one stays
                        // checked, so choosing VP_GROUP unchecks computer and checks group. The
                        // redraw covers positions 0 and 1 only, so these two rows must sit first
                        // in the list.
                        item.setChecked(type.equals(item.getType()));
                    }
                }
                notifyItemRangeChanged(0, 2);
                break;
            case VP_COMPACT:
            case VP_SHOW_OFFLINE:
            case VP_SHOW_DEVICE_NAME:
            case VP_SHOW_LOGON_USER:
            case VP_SHOW_NOTES:
            case VP_SHOW_FAVORITES_ONLY:
                for (ViewModeItem item : items) {
                    if (item.getType().equals(ViewMode.VP_COMPACT) || item.getType().equals(ViewMode.VP_SHOW_OFFLINE)
                            || item.getType().equals(ViewMode.VP_SHOW_DEVICE_NAME) || item.getType().equals(ViewMode.VP_SHOW_LOGON_USER)
                            || item.getType().equals(ViewMode.VP_SHOW_NOTES) || item.getType().equals(ViewMode.VP_SHOW_FAVORITES_ONLY)) {
                        // Flips only the items of the chosen type and leaves the other toggles
                        // alone; index must be that row's position, since only it is redrawn.
                        if (type.equals(item.getType())) {
                            item.setChecked(!item.isChecked());
                        }
                    }
                }
                notifyItemChanged(index);
                break;
            default:
                // Other types, such as expand-all or collapse-all, change nothing here.
                return;
        }

    }


}
