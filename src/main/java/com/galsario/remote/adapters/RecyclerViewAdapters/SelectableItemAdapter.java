/*
 * Shows a list of templates as selectable rows and forwards row clicks to a listener. For each row
 * it hands the holder's bind the item, two computed flags, the position and the selected id. The
 * list and the create flag arrive together through setItems, and both setters redraw every row.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.AppResources;
import com.galsario.remote.bean.SosTemplate;

import java.util.List;

public class SelectableItemAdapter extends RecyclerView.Adapter<SelectableItemViewHolder> {
    private LayoutInflater inflater;
    private List<SosTemplate> items = null;
    private int selectedId;
    private OnItemClickListener itemClick;
    private boolean canCreate;

    public SelectableItemAdapter(Context context, OnItemClickListener listener) {
        inflater = LayoutInflater.from(context);
        itemClick = listener;
    }

    public List<SosTemplate> getItems() {
        return items;
    }

    @NonNull
    @Override
    public SelectableItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SelectableItemViewHolder(inflater.inflate(AppResources.Layout2.selectable_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SelectableItemViewHolder holder, int position) {
        // By Java precedence the first flag is true for position 0 when that item's id is 0, or
        // for the second-to-last position; the second flag is false only for the last row when
        // canCreate is false. With four items and id 0 first, rows 0 and 2 get the first flag, and
        // row 3 gets canCreate as the second.
        holder.bind(items.get(position), position == 0 && items.get(0).id == 0 || position == items.size() - 2, (position != items.size() - 1 || (position == items.size() - 1 && canCreate)), position, selectedId);
        holder.itemRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClick != null) {
                    itemClick.onItemClick((Integer) v.getTag());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public void setItems(List<SosTemplate> datas, boolean canCreate) {
        this.items = datas;
        this.canCreate = canCreate;
        notifyDataSetChanged();
    }

    public void setSelectedId(int id) {
        selectedId = id;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
