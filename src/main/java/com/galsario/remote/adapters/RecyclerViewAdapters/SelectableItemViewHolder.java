/*
 * Holds one selectable template row and fills it in bind. The row shows the template name and
 * stores its position as the tag. Its divider appears on request, and it is enabled or disabled as
 * a whole. A selection mark lights up when the template id matches the chosen id.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.AppResources;
import com.galsario.remote.bean.SosTemplate;
import com.galsario.remote.utils.StringUtils;

public class SelectableItemViewHolder extends RecyclerView.ViewHolder {

    public View itemRoot;
    public TextView nameView;
    public View dividerView;
    public View selectedIndicator;
    public SelectableItemViewHolder(@NonNull View itemView) {
        super(itemView);

        this.nameView = itemView.findViewById(AppResources.Id.name);
        this.dividerView = itemView.findViewById(AppResources.Id.divider);
        this.selectedIndicator = itemView.findViewById(AppResources.Id.selected_indicator);
        this.itemRoot = itemView;
    }

    public void bind(SosTemplate tempBean, boolean showLine, boolean enable, int position, int templateId) {
        // An empty or missing name shows as an empty string instead.
        this.nameView.setText(StringUtils.isEmpty(tempBean.getName()) ? "" : tempBean.getName());
        // Shares one click handler across rows: the position tag tells which row was tapped.
        itemRoot.setTag(position);
        dividerView.setVisibility(showLine ? View.VISIBLE : View.GONE);
        itemRoot.setEnabled(enable);
        itemRoot.setClickable(enable);
        nameView.setEnabled(enable);
        // Marked selected only when the template's id equals templateId; every other row is
        // cleared, which also resets recycled rows.
        selectedIndicator.setSelected(tempBean.id == templateId);
    }
}
