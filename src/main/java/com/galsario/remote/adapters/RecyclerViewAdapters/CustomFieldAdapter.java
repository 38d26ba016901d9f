/*
 * Lists question-and-answer pairs as numbered rows. The list comes from the constructor or
 * setFields, and setFields also refreshes every row. Each holder finds its three text views once;
 * bind then writes a 1-based number, the question and the answer.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.AppResources;
import com.galsario.remote.servicedesk.QuestionItem;

import java.util.List;

public class CustomFieldAdapter extends RecyclerView.Adapter<CustomFieldAdapter.CustomFieldViewHolder> {

    /**
     * May be null; getItemCount then reports zero, so no bind reads it.
     */
    private List<QuestionItem> fields;

    public CustomFieldAdapter(List<QuestionItem> customFiledBeans) {
        this.fields = customFiledBeans;
    }

    @NonNull
    @Override
    public CustomFieldViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CustomFieldViewHolder(LayoutInflater.from(parent.getContext()).inflate(AppResources.Layout2.custom_field_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CustomFieldViewHolder holder, int position) {
        // The adapter position is passed along so the row can show its own number.
        holder.bind(fields.get(position), position);
    }

    public void setFields(List<QuestionItem> customFiledBeans) {
        this.fields = customFiledBeans;
        // Full refresh, since the new list may differ in any row.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return fields == null ? 0 : fields.size();
    }

    public static class CustomFieldViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private TextView valueView;
        private TextView indexView;

        public CustomFieldViewHolder(@NonNull View itemView) {
            super(itemView);

            indexView = itemView.findViewById(AppResources.Id.field_index);
            nameView = itemView.findViewById(AppResources.Id.field_name);
            valueView = itemView.findViewById(AppResources.Id.field_value);
        }

        public void bind(QuestionItem bean, int index) {
            // The number is index + 1, so the first row (position 0) shows 1 in the
            // custom_field_index format string.
            indexView.setText(indexView.getResources().getString(AppResources.StringIds.custom_field_index, (index + 1)));
            nameView.setText(bean.getQuestion());
            valueView.setText(bean.getAnswer());
        }
    }
}
