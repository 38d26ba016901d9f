/*
 * Shows a filterable list of server list groups with a single checked choice. setAllItems and
 * setKey store their input and signal an internal DataSetObservable. Its one observer filters
 * allItems with the current key, and the result becomes the shown list. The choice is kept as an
 * int read from the tapped view's tag, or -1 for none, and every row is rebound with it. After
 * unregisterObservers, neither setter refreshes the list any longer.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.AppResources;
import com.galsario.remote.serverlist.ServerListGroup;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GroupSelectAdapter extends RecyclerView.Adapter<CheckedItemViewHolder>{
    private final static Logger log = LoggerFactory.getLogger("ST-GroupSelectDialog");
    private List<ServerListGroup.ServerListItem> items;
    private String key;
    /**
     * -1 means nothing is chosen. Otherwise it holds the checked row's tag value, which is its
     * tagId or 0, not an adapter position.
     */
    private int selectedPosition = -1;
    private LayoutInflater inflater;
    private final DataSetObservable observable = new DataSetObservable();
    /**
     * The adapter's own copy of the source list, which the observer filters into items.
     */
    private final List<ServerListGroup.ServerListItem> allItems = new ArrayList<>();

    public GroupSelectAdapter(Context context){
        this.inflater = LayoutInflater.from(context);
        observable.registerObserver(new GroupDataObserver());
    }

    private class GroupDataObserver extends DataSetObserver{
        @Override
        public void onChanged() {
            if(allItems == null){
                return;
            }
            // The filter is rebuilt on each change with the current key. The shown list is
            // whatever rejectedItems returns for allItems.
            final ServerListGroup.SearchFilter filter = new ServerListGroup.SearchFilter(null)
                    .setKeyword(key);
            List<ServerListGroup.ServerListItem> filtered = new ArrayList<>();
            filtered.addAll(filter.rejectedItems(allItems));
            setGroupItems(filtered);
            super.onChanged();
        }
    }

    public int getSelectedPosition(){
        return selectedPosition;
    }

    @Override
    public void onBindViewHolder(@NonNull CheckedItemViewHolder holder, int position) {
        ServerListGroup.ServerListItem groupItem = items.get(position);
        // Passes the selected value, not this row's position, so a row is checked when its tagId
        // equals that value.
        holder.bind(groupItem,selectedPosition);
        holder.checkedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check is flipped first, then read back. If checked, the view's tag is
                // stored; if not, the choice is cleared to -1. For example, tapping a row with
                // tagId 4 stores 4, and the full rebind then unchecks every row whose tagId is not
                // 4.
                holder.checkedText.setChecked(!holder.checkedText.isChecked());
                if(holder.checkedText.isChecked()){
                    selectedPosition = (int)v.getTag();
                }else {
                    selectedPosition = -1;
                }
                notifyDataSetChanged();
            }
        });
    }

    @NonNull
    @Override
    public CheckedItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        log.trace("");
        return new CheckedItemViewHolder(inflater.inflate( AppResources.LayoutIds.listitem_group_select, parent, false));
    }

    public void unregisterObservers(){
        if(observable != null){
            observable.unregisterAll();
        }
    }

    /**
     * Copies the given list, so later edits to the caller's list do not change it, then refilters.
     */
    public void setAllItems(List<ServerListGroup.ServerListItem> items){
        allItems.clear();
        allItems.addAll(items);
        observable.notifyChanged();
    }

    public void setGroupItems(List<ServerListGroup.ServerListItem> items){
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Refilters immediately against allItems using the new key.
     */
    public void setKey(String key){
        this.key = key;
        observable.notifyChanged();
    }

    @Override
    public int getItemCount() {
        return items == null? 0: items.size();
    }

}
