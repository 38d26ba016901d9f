/*
 * Holds the title text and remove button of one saved-server row; ServerListAdapter sets the title
 * to the address and attaches the remove-confirmation handler.
 */
package com.galsario.remote.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.AppResources;

public class ServerViewHolder extends RecyclerView.ViewHolder {

    public TextView title;
    public Button removeButton;

    public ServerViewHolder(@NonNull View itemView) {
        super(itemView);
        title = itemView.findViewById(AppResources.Id.server_title);
        removeButton = itemView.findViewById(AppResources.Id.remove_button);
    }
}
