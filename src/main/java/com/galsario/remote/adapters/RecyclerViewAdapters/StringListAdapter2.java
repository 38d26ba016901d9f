/*
 * Shows a list of strings with one label per row and passes the tapped string to an optional
 * listener. The list is held by reference, and a null list shows no rows.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import resources.AppResourceIds;

import java.util.List;

public class StringListAdapter2 extends RecyclerView.Adapter<StringListAdapter2.StringViewHolder> {
    private List<String> items;
    private Context context;
    private OnStringClickListener listener;

    public StringListAdapter2(List<String> items, Context context,OnStringClickListener listener) {

        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull StringViewHolder holder, int position) {
        String item =  items.get(position);
        holder.label.setText(item);
        // The handler captures this row's string at bind time. Each rebind replaces the handler,
        // so the listener always gets the text currently shown.
        holder.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onStringClick(item);
                }
            }
        });
    }

    @NonNull
    @Override
    public StringViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
       // Inflates with the adapter's context rather than the parent's.
       View v = LayoutInflater.from(context).inflate(AppResourceIds.LayoutIds.item_string,parent,false);
       return new StringViewHolder(v);
    }


    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * A non-static inner class, so each holder keeps a reference to its adapter.
     */
    public class StringViewHolder extends RecyclerView.ViewHolder{
       public TextView label;
        public StringViewHolder(@NonNull View itemView) {
            super(itemView);
            label = itemView.findViewById(AppResourceIds.Id.item_string_text);
        }
    }

    public interface OnStringClickListener{
        void onStringClick(String item);
    }
}
