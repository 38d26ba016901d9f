/*
 * Caches the child views of one file-list row, so an adapter fills them through fields instead of
 * searching the view tree on every bind.
 */
package com.galsario.file.adapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.pad.v2.R;

public class FileViewHolder extends RecyclerView.ViewHolder {

    /*File type related.*/
    public ImageView typeIcon;

    /*File info.*/
    public TextView nameView;
    public TextView sizeView;
    public TextView dateView;
    public ImageView moreButton;

    /*checked box.*/
    public CheckBox checkBox;

    public FileViewHolder(View itemView) {
        super(itemView);
        bindViews();
    }

    /**
     * Runs once from the constructor. An id missing from the inflated layout leaves its field
     * null, and later use of that field throws.
     */
    private void bindViews() {
        typeIcon = itemView.findViewById(R.id.file_type_icon);
        nameView = itemView.findViewById(R.id.st_file_name);
        checkBox = itemView.findViewById(R.id.file_check_box);
        moreButton = itemView.findViewById(R.id.file_more);
        sizeView = itemView.findViewById(R.id.st_file_feature1);
        dateView = itemView.findViewById(R.id.file_last_modify);
    }
}
