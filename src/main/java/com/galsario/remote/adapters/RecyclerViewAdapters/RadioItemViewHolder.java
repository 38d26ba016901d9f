/*
 * Caches the container, label, divider and radio button of a radio choice row so they can be
 * filled without repeated lookups.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.AppResources;

public class RadioItemViewHolder extends RecyclerView.ViewHolder{
    public View container;
    public TextView textView;
    public View divider;
    public RadioButton radioButton;

    public RadioItemViewHolder(View itemView){
        super(itemView);
        bindViews();
    }

    /**
     * Public and called from the constructor. Calling it again repeats the lookups on the same
     * itemView.
     */
    public void bindViews(){
        container = itemView.findViewById(AppResources.Id.radio_item_container);
        textView = itemView.findViewById(AppResources.Id.radio_item_text);
        divider = itemView.findViewById(AppResources.Id.radio_item_divider);
        radioButton = itemView.findViewById(AppResources.Id.radio_item_button);
    }
}
