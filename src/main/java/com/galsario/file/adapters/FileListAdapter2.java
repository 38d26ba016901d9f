/*
 * Binds TransferTask rows into a RecyclerView list, filling each row's icon, progress indicator,
 * name, detail and status text from the task's state (init, started, paused, success, error, cloud
 * or local). The item list is replaced through submitList, which either rebuilds the whole list or
 * applies a DiffUtil diff keyed on file name. Row clicks and long clicks go to the
 * FileItemListener given at construction. Status-icon taps and checkbox changes go to a
 * FileActionListener that must be set through setSelectionListener before rows are bound, since
 * binding calls it unconditionally.
 */
package com.galsario.file.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.binding.FileJobItemBinding;
import resources.DesignResourceIds;

import com.galsario.file.TransferTask;
import com.galsario.file.FileItemListener;
import com.galsario.file.utils.FileFormatUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileListAdapter2 extends RecyclerView.Adapter<FileListAdapter2.FileViewHolder> {

    private final Logger logger = LoggerFactory.getLogger("ST-file");
    private final Context context;
    /**
     * Not final because submitList may swap in the caller's list, so getItems and the adapter
     * share whatever list is current.
     */
    private List<TransferTask> items;

    /**
     * Read only during binding, so a change shows on rows bound afterwards.
     */
    private boolean selectionMode;

    private FileActionListener selectionListener;
    private final FileItemListener itemListener;

    public FileListAdapter2(Context context, FileItemListener itemListener) {
        this.context = context;
        this.items = new ArrayList<>();
        this.itemListener = itemListener;
    }

    /**
     * Replaces only the leading compound drawable with the cloud or local marker and keeps the
     * other three the view already has, then shows the task's status text, not its name.
     */
    private void bindName(TransferTask fi, TextView view) {
        Drawable[] drawables = view.getCompoundDrawables();
        if (fi.isCloud()) {
            drawables[0] = ResourcesCompat.getDrawable(context.getResources(), DesignResourceIds.DrawableRes.ic_name_cloud, null);
            view.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
        } else {
            drawables[0] = ResourcesCompat.getDrawable(context.getResources(), DesignResourceIds.DrawableRes.ic_name_local, null);
            view.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
        }
        view.setText(fi.getStatusText());
    }

    /**
     * Init and paused show a plain string and started shows formatted speed plus remaining time.
     * Any other state gets an empty string, and the divider is hidden then so no separator stands
     * beside blank text.
     */
    private void bindStatus(TransferTask fi, TextView view, View divider) {
        String text = "";
        if (fi.isInit()) {
            text = context.getString(DesignResourceIds.StringRes.status_init);
            divider.setVisibility(View.VISIBLE);
        } else if (fi.isStarted()) {
            text = context.getString(DesignResourceIds.StringRes.status_started,
                    formatSpeed(fi.getSpeed()),
                    formatDuration(fi.getRemainingSeconds()));
            divider.setVisibility(View.VISIBLE);
        } else if (fi.isPaused()) {
            text = context.getString(DesignResourceIds.StringRes.status_paused);
            divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
        }
        view.setText(text);
    }

    /**
     * The text color is reset first because rows are recycled, and a view last bound to a failed
     * task would otherwise keep the error color.
     */
    private void bindDetail(TransferTask fi, TextView view) {
        StringBuilder builder = new StringBuilder();
        view.setTextColor(context.getResources().getColor(DesignResourceIds.ColorRes.detail_text));
        // Success shows the total size with a success icon, and error shows an error icon plus a
        // label chosen from the record's retries value. Anything else shows transferred/total and
        // clears every compound drawable.
        if (fi.isSuccess()) {
            builder.append(FileFormatUtils.formatSizeDefault(context, fi.getLength()));

            Drawable[] drawables = view.getCompoundDrawablesRelative();
            drawables[0] = ResourcesCompat.getDrawable(context.getResources(), DesignResourceIds.DrawableRes.ic_status_success, null);
            view.setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
        } else if (fi.isError()) {
            Drawable[] drawables = view.getCompoundDrawablesRelative();
            drawables[0] = ResourcesCompat.getDrawable(context.getResources(), DesignResourceIds.DrawableRes.ic_status_error, null);
            view.setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);

            int textId = typeLabelRes(fi.model.data.getRetries());
            // typeLabelRes returns 0 for codes it does not map, and the detail text then stays
            // empty.
            if (textId != 0) {
                String text = view.getResources().getString(textId);
                builder.append(text);
            }
            view.setTextColor(context.getResources().getColor(DesignResourceIds.ColorRes.detail_error_text));
        } else {
            builder.append(FileFormatUtils.formatSizeDefault(context, fi.getTransferred()));
            builder.append("/").append(FileFormatUtils.formatSizeDefault(context, fi.getLength()));
            view.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        view.setText(builder.toString());
    }

    private String formatSpeed(float bytesPerSecond) {
        if (bytesPerSecond > 1000 * 1000) {
            return String.format(Locale.getDefault(), "%.1fGB/s", bytesPerSecond / 1000 / 1000);
        } else if (bytesPerSecond > 1000) {
            return String.format(Locale.getDefault(), "%.1fMB/s", bytesPerSecond / 1000);
        } else {
            return String.format(Locale.getDefault(), "%.1fKB/s", bytesPerSecond);
        }
    }

    /**
     * Picks the coarsest nonzero unit using integer division. 3700 seconds gives 61 minutes and 1
     * hour, so the hours string with 1. 90000 seconds gives 25 hours, which exceeds 24 and yields
     * the over-a-day string, while exactly 86400 gives 24 and still uses hours. Below 60 seconds
     * the raw seconds value is passed.
     */
    private String formatDuration(long time) {
        int minutes = (int) (time / 60);
        int hours = minutes / 60;
        if (hours > 24) {
            return context.getString(DesignResourceIds.StringRes.duration_over_day);
        } else if (hours > 0) {
            return context.getString(DesignResourceIds.StringRes.duration_hours,
                    hours);
        } else if (minutes > 0) {
            return context.getString(DesignResourceIds.StringRes.duration_minutes, minutes);
        } else {
            return context.getString(DesignResourceIds.StringRes.duration_seconds, time);
        }
    }

    // Maps a transfer error code to its label; 0 when there is none.
    private static int typeLabelRes(int type) {
        // Codes 2 through 7 each have a label; any other value, including 0 and 1, falls through
        // to 0.
        switch (type) {
            case 2: {
                return DesignResourceIds.StringRes.error_user_cancel;
            }
            case 3: {
                return DesignResourceIds.StringRes.error_file_busy;
            }
            case 4: {
                return DesignResourceIds.StringRes.error_network;
            }
            case 5: {
                return DesignResourceIds.StringRes.error_not_enough_usage;
            }
            case 6: {
                return DesignResourceIds.StringRes.error_file_permission;
            }
            case 7: {
                return DesignResourceIds.StringRes.error_io;
            }
        }
        return 0;
    }

    private int iconRes(TransferTask fi) {
        if (fi.isCloud()) {
            return DesignResourceIds.DrawableRes.ic_file_cloud;
        }
        return DesignResourceIds.DrawableRes.ic_file_local;
    }

    /**
     * Error is checked before every other state, and paused shares its icon with any unmatched
     * state.
     */
    private int statusIconRes(TransferTask fi) {
        if (fi.isError()) {
            return DesignResourceIds.DrawableRes.ic_progress_error;
        } else if (fi.isStarted()) {
            return DesignResourceIds.DrawableRes.ic_progress_started;
        } else if (fi.isInit()) {
            return DesignResourceIds.DrawableRes.ic_progress_init;
        } else if (fi.isPaused()) {
            return DesignResourceIds.DrawableRes.ic_progress_paused;
        } else {
            return DesignResourceIds.DrawableRes.ic_progress_paused;
        }
    }

    /**
     * A task with zero or negative length counts as complete, which also avoids dividing by zero;
     * otherwise 250 of 1000 bytes gives 25.0.
     */
    private float progressPercent(TransferTask fi) {
        if (fi.getLength() <= 0) return 100.0f;
        return ((float) fi.getTransferred() / (float) fi.getLength()) * 100;
    }

    /**
     * Returns 0 when no state matches, and the binder then skips setting a tooltip.
     */
    private int tooltipRes(TransferTask fi) {
        if (fi.isError()) {
            return DesignResourceIds.StringRes.tooltip_error;
        } else if (fi.isStarted()) {
            return DesignResourceIds.StringRes.tooltip_transferring;
        } else if (fi.isInit()) {
            return DesignResourceIds.StringRes.tooltip_transferring;
        } else if (fi.isPaused()) {
            return DesignResourceIds.StringRes.tooltip_paused;
        } else {
            return 0;
        }
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the current list.
     */
    public TransferTask getItem(int position) {
        return items.get(position);
    }

    /**
     * Returns the live list rather than a copy, so changes made through it are seen by the
     * adapter.
     */
    public List<TransferTask> getItems() {
        return items;
    }

    /**
     * Binds one row from the task at position, then installs fresh listeners that look the task up
     * again when the event happens.
     */
    @Override
    public void onBindViewHolder(@NonNull FileViewHolder holder, int position) {
        TransferTask item = items.get(position);

        holder.binding.iconView.setImageResource(iconRes(item));
        holder.binding.percentText.setText(item.name());

        holder.binding.selectBox.setVisibility(this.selectionMode ? View.VISIBLE : View.GONE);
        // The listener is cleared before setChecked so that restoring this task's checkbox does
        // not fire a listener left over from the task this view showed before.
        holder.binding.selectBox.setOnCheckedChangeListener(null);
        holder.binding.selectBox.setChecked(item.isSelected());
        // Finished tasks swap the progress indicator for text from formatTime of the task size.
        // Unfinished ones show percent, state icon and, on API 26 and above where View tooltips
        // exist, a state tooltip.
        if (item.isSuccess()) {
            holder.binding.statusView.setVisibility(View.GONE);
            holder.binding.speedText.setVisibility(View.VISIBLE);
            holder.binding.speedText.setText(FileFormatUtils.formatTime(item.getSize()));
        } else {
            holder.binding.statusView.setVisibility(View.VISIBLE);
            holder.binding.speedText.setVisibility(View.GONE);
            holder.binding.statusView.setValue(progressPercent(item));
            holder.binding.statusView.setIcon(statusIconRes(item));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                final int tooltip = tooltipRes(item);
                if (tooltip != 0) {
                    holder.binding.statusView.setTooltipText(holder.binding.statusView.getResources().getString(tooltip));
                }
            }
        }

        bindName(item, holder.binding.nameText);
        bindDetail(item, holder.binding.timeText);
        bindStatus(item, holder.binding.sizeText, holder.binding.divider);
        holder.binding.statusView.setOnClickListener((view) -> {
            // The position is read at click time, not captured at bind time, because inserts and
            // removals can move the row. NO_POSITION means the row is leaving the list, so the tap
            // is ignored.
            int current = holder.getAdapterPosition();
            if (current == RecyclerView.NO_POSITION) return;
            TransferTask fileItem = getItem(current);
            selectionListener.onItemAction(fileItem);
        });
        holder.binding.selectBox.setOnCheckedChangeListener((view, isChecked) -> {
            int current = holder.getAdapterPosition();
            if (current == RecyclerView.NO_POSITION) return;
            TransferTask fileItem = getItem(current);
            // Writes the checkbox state into the task itself, then reports the whole list so the
            // listener can derive the selection from each task's isSelected flag.
            fileItem.setSelected(isChecked);
            selectionListener.onSelectionChanged(items);
        });
        // Runs on every bind, so the selection listener also hears about the full list whenever a
        // row is bound, not only on checkbox changes.
        this.selectionListener.onSelectionChanged(items);

        holder.binding.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int current = holder.getAdapterPosition();
                if(itemListener != null && current != RecyclerView.NO_POSITION) {
                    TransferTask fileItem = getItem(current);
                    itemListener.onItemAttached(view, fileItem);
                }
            }
        });

        holder.binding.getRoot().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                int current = holder.getAdapterPosition();
                if (itemListener != null && current != RecyclerView.NO_POSITION) {
                    itemListener.onItemChanged(view, current);
                }
                // Consumes the long click even when no item listener is set, so no regular click
                // follows it.
                return true;
            }
        });
    }

    @NonNull
    @Override
    public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        logger.trace("");
        FileJobItemBinding binding = FileJobItemBinding.inflate(LayoutInflater.from(context), parent, false);
        return new FileViewHolder(binding);
    }

    public void setSelectionListener(FileActionListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Sends no notification, so rows already on screen keep their checkbox visibility until they
     * are rebound.
     */
    public void setSelectionMode(boolean enable) {
        this.selectionMode = enable;
    }

    /**
     * Only updates the flags on the tasks; visible checkboxes change after the next bind.
     */
    public void selectAll(boolean selectAll) {
        for (TransferTask item : items) {
            item.setSelected(selectAll);
        }
    }

    /**
     * Null or empty input clears the list. When the adapter is empty, the new tasks are copied
     * into the existing list. Otherwise the diff is computed against the old list first, and then
     * the adapter adopts the caller's list object itself.
     */
    public void submitList(List<TransferTask> newItems) {
        if (newItems == null || newItems.isEmpty()) {
            items.clear();
            this.notifyDataSetChanged();
            return;
        }
        if (items.isEmpty()) {
            items.addAll(newItems);
            this.notifyDataSetChanged();
        } else {
            // calculateDiff must run before items is replaced, because the callback compares the
            // old list against the new one.
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new FileDiffCallback(items, newItems));
            items = newItems;
            diffResult.dispatchUpdatesTo(this);
        }
    }

    /**
     * Rows are the same task when file names match and unchanged when equals holds. A name match
     * with unequal contents makes DiffUtil rebind that row in place instead of removing and
     * inserting it.
     */
    private class FileDiffCallback extends DiffUtil.Callback {
        private final List<TransferTask> oldItems;
        private final List<TransferTask> newItems;

        public FileDiffCallback(List<TransferTask> oldItems, List<TransferTask> newItems) {
            this.oldItems = oldItems;
            this.newItems = newItems;
        }

        @Override
        public int getNewListSize() {
            return newItems.size();
        }

        @Override
        public int getOldListSize() {
            return oldItems.size();
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return oldItems.get(oldItemPosition).equals(newItems.get(newItemPosition));
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return oldItems.get(oldItemPosition).fileName.equals(
                    newItems.get(newItemPosition).fileName);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * onSelectionChanged receives the full task list from every call in this adapter; each task's
     * isSelected flag tells which are chosen.
     */
    public interface FileActionListener {
        void onSelectionChanged(List<TransferTask> selection);

        void onItemAction(TransferTask fileItem);
    }

    /**
     * Keeps the inflated row binding so that binding reaches the row's views without lookups.
     */
    public static class FileViewHolder extends RecyclerView.ViewHolder {
        private final FileJobItemBinding binding;

        public FileViewHolder(@NonNull FileJobItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }


}
