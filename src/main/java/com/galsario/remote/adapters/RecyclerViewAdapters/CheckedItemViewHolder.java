/*
 * Holds one row of a group picker: a checkable text view filled from a server list item. Its check
 * state is decided by comparing the item's tagId with a selected value passed in by the adapter.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.view.View;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.AppResources;
import com.galsario.remote.serverlist.ServerListGroup;

public class CheckedItemViewHolder extends RecyclerView.ViewHolder{
    public CheckedTextView checkedText;
    public CheckedItemViewHolder(@NonNull View itemView) {
        super(itemView);
        checkedText = itemView.findViewById(AppResources.Id.group_select_text);
    }

    public void bind(ServerListGroup.ServerListItem groupItem, int position){
        checkedText.setText(groupItem.name);
        checkedText.setTag(groupItem.tagId == null? 0:groupItem.tagId);
        // A null tagId counts as 0, both in the tag and in the check test. For example, tagId 3
        // with value 3 is checked, and tagId null with value 0 is checked too.
        checkedText.setChecked(groupItem.tagId != null && groupItem.tagId == position || groupItem.tagId == null && position == 0);
        checkedText.setEnabled(groupItem.manageable);
    }
}
