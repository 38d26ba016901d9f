package com.galsario.file.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.file.FileItemListener;
import com.galsario.file.datalist.ChainFilter;
import com.galsario.file.datalist.SelectableFileItem;
import com.galsario.file.utils.FileComparator;
import com.galsario.file.utils.FileFormatUtils;
import com.galsario.remote.session.filemanger.fileutils.FileDescriptor2;
import com.galsario.remote.utils.StringUtils;
import com.galsario.remote.utils.ViewUtils;

import app.binding.PlaceholderBinding;
import com.galsario.remote.pad.v2.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adapter that shows a filtered, sorted copy of items followed by one footer row. It also acts as
 * the click handler for every row and forwards clicks to clickListener.
 */
public class FileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private final Logger logger = LoggerFactory.getLogger("ST-FileTransfer");
    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_FOOTER = 1;
    private final LayoutInflater inflater;
    private final Context context;
    private final List<SelectableFileItem> items;
    /**
     * Adapter positions index into this list. The position equal to its size is the footer. It is
     * rebuilt in place and handed to SelectionListener, so the listener sees later changes.
     */
    private final List<SelectableFileItem> visibleItems = new ArrayList<>();
    private boolean selectionMode = false;
    private boolean filterEnabled = true;

    private SelectionListener selectionListener;
    private ItemClickListener clickListener;
    private String keyword;
    private FileComparator sorter;
    private final FileItemListener longClickListener;

    public interface SelectionListener {
        void onVisibleItemsChanged(List<SelectableFileItem> visibleItems);

        void onItemChecked(SelectableFileItem item, boolean isChecked);
    }

    @Deprecated
    public FileListAdapter(Context context, List<SelectableFileItem> items, FileItemListener longClickListener) {
        this.context = context;
        inflater = LayoutInflater.from(context);

        if (items == null)
            items = new ArrayList<>();
        this.items = items;
        sorter = new FileComparator();
        this.longClickListener = longClickListener;
    }

    public FileListAdapter(Context context, FileItemListener longClickListener) {
        this.context = context;
        inflater = LayoutInflater.from(context);

        items = new ArrayList<>();
        sorter = new FileComparator();
        this.longClickListener = longClickListener;
    }

    public interface ItemClickListener {
        /**
         * Called when the view is clicked.
         *
         * @param v view that is clicked
         */
        void onItemClick(View v);
    }

    private FileComparator getSorter() {
        return sorter;
    }

    private boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Called by RecyclerView to display the data at the specified position. This method updates the
     * contents of the {@link ViewHolder#itemView} to reflect the item at the
     * given position.
     *
     * @param viewHolder The ViewHolder which should be updated to represent the contents of the
     *                   item at the given position in the data set.
     * @param position   The position of the item within the adapter's data set.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        final int viewType = getItemViewType(position);

        switch (viewType) {
            case VIEW_TYPE_ITEM: {
                FileViewHolder holder = (FileViewHolder) viewHolder;
                // The old listener is detached before setChecked below. Otherwise a recycled view
                // would report the new item's state against the item it showed before.
                holder.checkBox.setOnCheckedChangeListener(null);

                // getItemViewType sends only positions below visibleItems.size() here.
                SelectableFileItem item = visibleItems.get(position);
                FileDescriptor2 file = item.getTask();
                boolean isLegacy = file.legacyFlag;
                boolean isReady = item.isReady();
                boolean isBusy = item.isBusy();

                if (isReady) {
                    holder.sizeView.setVisibility(View.GONE);
                } else {
                    final String sizeText = FileFormatUtils.formatSizeDefault(context, file.size);
                    holder.sizeView.setText(sizeText);
                    holder.sizeView.setVisibility(View.VISIBLE);
                }

                final String modifyTime = FileFormatUtils.formatDate(file.modifiedTime);
                holder.dateView.setText(modifyTime);

                holder.itemView.setTag(item);
                holder.moreButton.setTag(item);
                final int icon;
                // Busy picks the download icons and not busy the offline/default ones. Ready
                // chooses within each pair.
                if (isBusy) {
                    icon = isReady ? R.drawable.st_file_status_download_down : R.drawable.st_file_status_download;
                } else {
                    icon = isReady ? R.drawable.st_file_status_offline : R.drawable.st_file_status_default;
                }
                holder.typeIcon.setImageResource(icon);
                // With no keyword the name is plain. Otherwise matches of keyword in aliasName are
                // highlighted.
                if (StringUtils.isEmpty(keyword)) {
                    holder.nameView.setText(file.aliasName);
                } else {
                    ViewUtils.highlightMatches(holder.nameView, file.aliasName, keyword, 0, true, false);
                }
                holder.checkBox.setVisibility(isSelectionMode() ? View.VISIBLE : View.GONE);
                holder.checkBox.setOnClickListener(this);
                holder.itemView.setOnClickListener(this);
                holder.moreButton.setOnClickListener(this);
                // The more button shows only outside selection mode and for non-legacy entries.
                holder.moreButton.setVisibility(isSelectionMode() || isLegacy ? View.GONE : View.VISIBLE);
                holder.dateView.setVisibility(isLegacy ? View.GONE : View.VISIBLE);
                //keep the item for the checked-change listener.
                holder.checkBox.setTag(item);

                // The checked state is set while no listener is attached, so binding never counts
                // as a user check.
                holder.checkBox.setChecked(item.isSelected());
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Reads the item from the tag, which each bind overwrites, so the event
                        // goes to the item currently shown.
                        SelectableFileItem item = (SelectableFileItem) buttonView.getTag();
                        logger.trace("{} checked:{}", item.getTask().aliasName, isChecked);
                        item.setSelected(isChecked);
                        // setSelectionListener must be called before the first bind. The listener
                        // is used without a null check here and below.
                        selectionListener.onItemChecked(item, isChecked);
                        selectionListener.onVisibleItemsChanged(visibleItems);
                    }
                });
                // Runs on every item bind, so the listener is called repeatedly while the list
                // scrolls.
                selectionListener.onVisibleItemsChanged(visibleItems);

                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (longClickListener != null) {
                            // position is the value captured when this holder was last bound.
                            longClickListener.onItemChanged(v, position);
                        }
                        // Returning true consumes the long press, so no click follows it.
                        return true;
                    }
                });
                break;
            }
            case VIEW_TYPE_FOOTER: {
                // NO need for any binding
            }
        }
    }

    /**
     * Called when RecyclerView needs a new {@link ViewHolder} of the given type to represent
     * an item.
     *
     * @param parent   ViewGroup containing the new View
     * @param viewType view type
     * @return new ViewHolder
     */
    @Override
    public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_ITEM: {
                View view = inflater.inflate(R.layout.st_file_item, parent, false);
                return new FileViewHolder(view);
            }
            // Any type other than VIEW_TYPE_ITEM gets the empty footer row.
            default: {
                PlaceholderBinding binding = PlaceholderBinding.inflate(inflater, parent, false);
                // ViewHolder is abstract, hence the empty anonymous subclass.
                return new RecyclerView.ViewHolder(binding.getRoot()) {
                };
            }
        }
    }

    /**
     * Counts file rows only; the footer is excluded.
     */
    public int getVisibleCount() {
        if (visibleItems == null)
            return 0;
        return visibleItems.size();
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    public void setClickListener(ItemClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Takes effect at the next bind; nothing is notified here.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setSelectionMode(boolean selection) {
        this.selectionMode = selection;
    }

    // Returns whether the value changed.
    public boolean setFilterEnabled(boolean enabled) {
        if (filterEnabled != enabled) {
            filterEnabled = enabled;
            return true;
        }
        return false;
    }

    /**
     * Used from the next applyFilterAndSort onward.
     */
    public void setSorter(FileComparator sorter) {
        this.sorter = sorter;
    }

    /**
     * Only visible items change, so items outside the current view keep their selection.
     * selectionListener.onItemChecked is not called.
     */
    public void selectAll(boolean selected) {
        if (visibleItems != null) {
            for (SelectableFileItem item : visibleItems) {
                item.setSelected(selected);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * A null tasks clears the list. With the deprecated constructor, items is the caller's own
     * list, which is cleared and refilled.
     */
    public void replaceItems(List<SelectableFileItem> tasks) {
        if (tasks == items)
            tasks = new ArrayList<>(tasks);
        items.clear();
        if (tasks != null) {
            items.addAll(tasks);
        }
        applyFilterAndSort();
    }

    /**
     * With filtering on, every item passes. With it off, the list is whatever VisibleOnlyFilter
     * rejects, as ChainFilter.rejectedItems reports it.
     */
    public void applyFilterAndSort() {
        List<SelectableFileItem> filteredItems = new ArrayList<>();
        ChainFilter<SelectableFileItem> filter = null;
        if (!filterEnabled) {
            filter = new VisibleOnlyFilter(null);
        }
        if (filter != null) {
            // A null or empty result leaves no visible items.
            List<SelectableFileItem> rejected = filter.rejectedItems(items);
            if (rejected != null && !rejected.isEmpty())
                filteredItems.addAll(rejected);
        } else {
            filteredItems.addAll(items);
        }
        visibleItems.clear();
        visibleItems.addAll(filteredItems);
        // Sorting happens after filtering, and the whole data set is redrawn.
        Collections.sort(visibleItems, getSorter());
        notifyDataSetChanged();
    }

    public static class VisibleOnlyFilter extends ChainFilter<SelectableFileItem> {

        public VisibleOnlyFilter(ChainFilter<SelectableFileItem> next) {
            super(next);
        }

        @Override
        protected boolean matches(@NonNull SelectableFileItem item) {
            // Accepts exactly the items whose task is hidden.
            return item.getTask().hidden;
        }
    }

    @Override
    public void onClick(View view) {
        // setClickListener must be called before any click; it is used without a null check.
        clickListener.onItemClick(view);
    }

    /**
     * Returns the total number of items in the data set held by the adapter.
     *
     * @return The total number of items in this adapter.
     */
    @Override
    public int getItemCount() {
        // The +1 is the footer, so an empty list still has one row.
        if (visibleItems == null)
            return 0;
        else
            return visibleItems.size() + 1;
    }

    /**
     * Return the view type of the item at <code>position</code> for the purposes
     * of view recycling.
     * <p>
     * <p>The default implementation of this method returns 0, making the assumption of
     * a single view type for the adapter. Unlike ListView adapters, types need not
     * be contiguous. Consider using id resources to uniquely identify item view types.
     *
     * @param position position to query
     * @return integer value identifying the type of the view needed to represent the item at
     * <code>position</code>. Type codes need not be contiguous.
     */
    @Override
    public int getItemViewType(int position) {
        // Same as position < getVisibleCount(). With 3 files, positions 0–2 are items and 3 is the
        // footer.
        if (position <= getVisibleCount() - 1) {
            return VIEW_TYPE_ITEM;
        } else {
            return VIEW_TYPE_FOOTER;
        }
    }
}
