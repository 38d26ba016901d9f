/*
 * Binds a list of selectable file items to file rows. Each row shows size or item count, date,
 * icon, name and an optional checkbox. Taps on the checkbox, the row and the more button all reach
 * this adapter's onClick, which hands the view to one click listener. Checkbox changes set the
 * item's selected flag and notify the selection listener. That listener is also told about the
 * whole list on every bind. Both listeners are called without null checks, so they must be set
 * before rows are bound or tapped. Long press forwards the bound position to the item listener.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import resources.DesignResourceIds;

import com.galsario.file.FileItemListener;
import com.galsario.file.utils.FileComparator;
import com.galsario.remote.AppResources;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileListAdapter extends RecyclerView.Adapter<com.galsario.file.adapters.FileViewHolder> implements View.OnClickListener {
    private final Logger log = LoggerFactory.getLogger("ST-FileTransfer");
    private Context context;
    /**
     * Held by reference, so sortItems and selectAll change the caller's own list.
     */
    private List<com.galsario.file.datalist.SelectableFileItem> items;
    private LayoutInflater inflater;
    private FileSelectionListener selectionListener;
    private FileItemClickListener clickListener;
    private FileComparator sortStrategy;
    /**
     * Read only while binding, so a change shows after the rows are rebound.
     */
    private boolean showCheckBox = false;
    private final FileItemListener itemClick;

    public FileListAdapter(Context context, List<com.galsario.file.datalist.SelectableFileItem> items, FileItemListener itemClick) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.sortStrategy = new FileComparator();
        this.itemClick = itemClick;
    }

    public interface FileSelectionListener {
        void onItemChecked(com.galsario.file.datalist.SelectableFileItem item, boolean isChecked);
        void onItemsChanged(List<com.galsario.file.datalist.SelectableFileItem> items);
    }

    public interface FileItemClickListener {
        void onItemClick(View v);
    }

    private FileComparator getSortStrategy() {
        return sortStrategy;
    }

    private boolean isShowCheckBox() {
        return showCheckBox;
    }

    @Override
    public void onBindViewHolder(@NonNull com.galsario.file.adapters.FileViewHolder holder, int position) {
        // Without this, setChecked below would fire the previous listener with the new tag and
        // report the bound state as a user selection.
        holder.checkBox.setOnCheckedChangeListener(null);//release first
        com.galsario.file.datalist.SelectableFileItem selectableFileItem = items.get(position);
        com.galsario.remote.session.filemanger.fileutils.FileDescriptor2 fileItem = selectableFileItem.getTask();

        boolean legacyFile = fileItem.legacyFlag;
        boolean visible = fileItem.visible;

        boolean isFolder = selectableFileItem.isReady();//target current is folder

        //set info
        if (isFolder) {
            // Folders show the count only when visible and not legacy. Files always show their
            // formatted size.
            holder.sizeView.setVisibility(visible && !legacyFile?View.VISIBLE:View.GONE);
            holder.sizeView.setText(com.galsario.file.utils.FileFormatUtils.formatItemCount(context, fileItem));
        } else {
            String formatSize = com.galsario.file.utils.FileFormatUtils.formatSizeDefault(context, fileItem.size);
            holder.sizeView.setText(formatSize);
            holder.sizeView.setVisibility(View.VISIBLE);
        }
        String formattedDate = com.galsario.file.utils.FileFormatUtils.formatDate(fileItem.modifiedTime);
        holder.dateView.setText(formattedDate);
        holder.itemView.setTag(selectableFileItem);
        holder.moreButton.setTag(selectableFileItem);
        holder.typeIcon.setImageResource(isFolder ? DesignResourceIds.DrawableIds.ic_folder : DesignResourceIds.DrawableIds.ic_file);
        //set display name
        String itemName;
        // Visible legacy items take a fixed label chosen by legacyMode 0 or 1. Any other mode, and
        // every hidden or non-legacy item, falls back to aliasName.
        if (legacyFile && visible) {
            switch (fileItem.legacyMode) {
                case 0:
                    itemName = context.getResources().getString(AppResources.StringIds.legacy_item_name);
                    break;
                case 1:
                    itemName = context.getResources().getString(AppResources.StringIds.legacy_item_name_alt);
                    break;
                default:
                    itemName = fileItem.aliasName;
                    break;
            }
        } else {
            itemName = fileItem.aliasName;
        }
        holder.nameView.setText(itemName);
        // A checkbox appears only for files in checkbox mode. Enabled follows visibility, so a
        // hidden box takes no input.
        holder.checkBox.setVisibility(isShowCheckBox() && !isFolder ? View.VISIBLE : View.GONE);
        holder.checkBox.setEnabled(holder.checkBox.getVisibility() == View.VISIBLE);

        //set listener
        holder.checkBox.setOnClickListener(this);
        holder.itemView.setOnClickListener(this);
        holder.moreButton.setOnClickListener(this);

        // The more button hides in checkbox mode and for legacy items.
        holder.moreButton.setVisibility(isShowCheckBox() || legacyFile ? View.GONE : View.VISIBLE);
        holder.dateView.setVisibility(legacyFile ? View.GONE : View.VISIBLE);
        holder.checkBox.setTag(selectableFileItem);
        // Folders always bind unchecked, even when their item is marked selected.
        holder.checkBox.setChecked(!isFolder && selectableFileItem.isSelected());
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                com.galsario.file.datalist.SelectableFileItem item = (com.galsario.file.datalist.SelectableFileItem) buttonView.getTag();
                item.setSelected(isChecked);
                // Each toggle reports the single item first, then the whole list.
                selectionListener.onItemChecked(item, isChecked);
                selectionListener.onItemsChanged(items);
            }
        });
        // Runs on every bind, so the selection listener hears onItemsChanged while scrolling as
        // well as on toggles.
        selectionListener.onItemsChanged(items);


        // The handler captures the bind-time position. Returning true consumes the long press, so
        // no click follows it.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(itemClick!=null){
                    itemClick.onItemChanged(v,position);
                }
                return true;
            }
        });
    }

    @NonNull
    @Override
    public com.galsario.file.adapters.FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = inflater.inflate(DesignResourceIds.LayoutIds.item_file, parent, false);
        return new com.galsario.file.adapters.FileViewHolder(v);
    }

    public void setSelectionListener(FileSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setItemClickListener(FileItemClickListener clickListener) {
        this.clickListener = clickListener;
    }


    public void setShowCheckBox(boolean showCheckBox) {
        this.showCheckBox = showCheckBox;
    }

    public void setSortStrategy(FileComparator sortStrategy) {
        this.sortStrategy = sortStrategy;
    }

    /**
     * Only the flags change and nothing is notified, so the rows must be refreshed by the caller
     * to show it.
     */
    public void selectAll(boolean isSelected) {
        if (items != null) {
            for (com.galsario.file.datalist.SelectableFileItem item : items) {
                item.setSelected(isSelected);
            }
        }
    }

    /**
     * Sorts the shared list in place with the current comparator, then rebinds every row.
     */
    public void sortItems() {
        Collections.sort(items, getSortStrategy());
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onClick(View v) {
        // Every checkbox, row and more-button tap lands here, so clickListener must be non-null.
        clickListener.onItemClick(v);
    }

}
