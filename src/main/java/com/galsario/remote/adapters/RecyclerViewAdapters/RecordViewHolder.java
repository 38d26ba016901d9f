/*
 * Caches the title, action button, progress bar and done icon of a transfer record row, which the
 * record adapter shows or hides depending on state.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.AppResources;

public class RecordViewHolder extends RecyclerView.ViewHolder {
    public final TextView title;
    public final ImageButton actionButton;
    public final ProgressBar progressBar;
    public final ImageView icon;
    /**
     * Package-private, so only this package creates holders. All lookups happen once, here.
     */
    RecordViewHolder(View v) {
        super(v);
        this.title = v.findViewById(AppResources.Id.transfer_title);
        this.actionButton = v.findViewById(AppResources.Id.transfer_action);
        this.progressBar = v.findViewById(AppResources.Id.transfer_progress);
        this.icon = v.findViewById(AppResources.Id.transfer_done_icon);
    }
}
