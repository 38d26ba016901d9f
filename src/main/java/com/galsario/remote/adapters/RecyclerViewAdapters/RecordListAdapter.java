/*
 * Shows file transfer records as rows with a title and either a progress bar or a done icon. The
 * records list is held by reference, so the caller's changes show after a notify. Each action
 * button carries its record in its tag and passes taps to the optional listener, which reads the
 * record from the view.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.AppResources;

import java.util.List;

public class RecordListAdapter extends RecyclerView.Adapter<RecordViewHolder> {
    private final List<com.galsario.remote.session.filemanger.fileutils.FileTransferRecord> records;
    private final LayoutInflater inflater;
    private OnRecordClickListener listener;

    public RecordListAdapter(Context context, List<com.galsario.remote.session.filemanger.fileutils.FileTransferRecord> records) {
        this.inflater = LayoutInflater.from(context);
        this.records = records;
    }

    @Override
    public void onBindViewHolder(@NonNull RecordViewHolder holder, int position) {
        com.galsario.remote.session.filemanger.fileutils.FileTransferRecord record = this.records.get(position);
        com.galsario.remote.session.filemanger.fileutils.FileDescriptor2 file = record.source;
        int progress;
        // state 7 shows the icon instead of the progress bar
        if (record.getState() == 7) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
        }else {
            holder.icon.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
            // Percent done is the progress bytes over the file size, truncated to an int. For
            // example, 512 of 2048 gives 25. A zero size yields 0 rather than dividing by zero.
            long totalSize = file.size;
            long startingByte = record.getProgress();
            float p = totalSize == 0 ? 0 : startingByte * 100.0F / totalSize;
            progress = (int) p;
            holder.progressBar.setProgress(progress);
        }
        holder.title.setText(file.getTitle());
        // Lets the listener find which record the tapped button belongs to.
        holder.actionButton.setTag(record);
        // The listener is checked at tap time, so one set after binding still receives taps.
        holder.actionButton.setOnClickListener(view -> {
            if (listener != null) {
                listener.onItemClick(view);
            }
        });
    }

    @NonNull
    @Override
    public RecordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = this.inflater.inflate(AppResources.LayoutIds.listitem_transfer_record, parent, false);
        return new RecordViewHolder(v);
    }

    public void setOnRecordClickListener(OnRecordClickListener l) {
        this.listener = l;
    }

    @Override
    public int getItemCount() {
        return records == null ? 0 : records.size();
    }

    public interface OnRecordClickListener {
        void onItemClick(View v);
    }
}
