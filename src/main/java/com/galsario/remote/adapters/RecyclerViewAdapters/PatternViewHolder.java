/*
 * Caches the widgets of one view-pattern row and enables or disables its label, check box and
 * radio button together. The lookups run from the constructor, so every field is set before an
 * adapter binds the row.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.AppResources;

public class PatternViewHolder extends RecyclerView.ViewHolder {
    public TextView label;
    public CheckBox checkBox;
    public RadioButton radioButton;
    public View groupContainer;
    public TextView collapseAllButton;
    public TextView expandAllButton;
    public CheckedTextView domainCheckBox;
    public View rowView;

    public PatternViewHolder(View v) {
        super(v);
        findViews();
    }

    /**
     * Requires label, checkBox and radioButton to be present in the row layout, since each is used
     * without a null check.
     */
    public void setEnabled(boolean enable) {
        label.setEnabled(enable);
        checkBox.setEnabled(enable);
        radioButton.setEnabled(enable);
    }

    public void findViews() {
        label = itemView.findViewById(AppResources.Id.pattern_label);
        checkBox = itemView.findViewById(AppResources.Id.pattern_check);
        radioButton = itemView.findViewById(AppResources.Id.pattern_radio);
        groupContainer = itemView.findViewById(AppResources.Id.pattern_group);
        collapseAllButton = itemView.findViewById(AppResources.Id.collapse_all);
        expandAllButton = itemView.findViewById(AppResources.Id.expand_all);
        // The cast fixes the CheckedTextView type; the field stays null when the layout has no
        // such id, and the pattern adapter tests for that.
        domainCheckBox = (CheckedTextView) itemView.findViewById(AppResources.Id.show_domain);
        rowView = itemView.findViewById(AppResources.Id.pattern_row);
    }
}
