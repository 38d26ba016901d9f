package com.galsario.remote.preference;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galsario.remote.bean.ToggleState;
import com.galsario.remote.pad.v2.R;

import java.util.List;
import java.util.Objects;

/**
 * Rows of ToggleState for PreferenceListView: label is the setting's key, index the title string,
 * priority the icon, value what choosing the row selects. A click reports (key, value) to the
 * listener; when the list is checkable the chosen row is shown checked.
 */
public class PreferenceAdapter extends ArrayAdapter<ToggleState> implements AdapterView.OnItemClickListener {

    public interface OnItemSelectedListener {
        void onItemSelected(String key, Object value);
    }

    private final LayoutInflater inflater;
    private final int layoutResId;
    private OnItemSelectedListener listener;
    private boolean checkable;
    private Object selectedValue;

    public PreferenceAdapter(Context context, int layoutResId, List<ToggleState> items) {
        super(context, layoutResId, items);
        this.layoutResId = layoutResId;
        this.inflater = LayoutInflater.from(context);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
        notifyDataSetChanged();
    }

    public void setSelectedValue(Object value) {
        this.selectedValue = value;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : inflater.inflate(layoutResId, parent, false);
        ToggleState state = getItem(position);
        TextView title = row.findViewById(R.id.prefTitle);
        if (title != null) {
            title.setText(state.index);
            title.setCompoundDrawablesRelativeWithIntrinsicBounds(state.priority, 0, 0, 0);
        }
        CompoundButton check = row.findViewById(R.id.prefCheckbox);
        if (check != null) {
            check.setVisibility(checkable ? View.VISIBLE : View.GONE);
            check.setChecked(checkable && Objects.equals(state.value, selectedValue));
        }
        return row;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ToggleState state = getItem(position);
        if (checkable) {
            setSelectedValue(state.value);
        }
        if (listener != null) {
            listener.onItemSelected(state.label, state.value);
        }
    }
}
