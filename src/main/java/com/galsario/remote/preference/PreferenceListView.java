/*
 * A ListView that fills itself from one of two kinds of data. Toggle states go through a
 * PreferenceAdapter that also handles item clicks. Boolean setting beans go through an inline
 * ArrayAdapter with a check box on each row. Both use the row layout held in listItemRes.
 */
package com.galsario.remote.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import resources.AppResourceIds;

import com.galsario.remote.bean.PreferenceBean;
import com.galsario.remote.bean.ToggleState;
import com.galsario.remote.pad.v2.R;

import java.util.List;

public class PreferenceListView extends ListView {

    /**
     * Read only when an adapter is created, so setListItemRes must come before setItems or
     * setPreferences to take effect.
     */
    private int listItemRes = AppResourceIds.Layout.preference_list_item;

    public PreferenceListView(Context context)
    {
        super(context);
    }


    public PreferenceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreferenceListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setItems(final List<ToggleState> toggleStateList, final PreferenceAdapter.OnItemSelectedListener listener)
    {
        // The adapter doubles as the item click listener, and the selection listener is handed on
        // to it.
        PreferenceAdapter adapter = new PreferenceAdapter(getContext(), listItemRes, toggleStateList);
        setAdapter(adapter);
        setOnItemClickListener(adapter);
        adapter.setOnItemSelectedListener(listener);
    }

    public void setListItemRes(int res)
    {
        this.listItemRes = res;
    }

    /**
     * Rows of boolean settings, each a title, a summary and a check box. The check box of the low-latency audio
     * setting is low_latency_audio_check, the others experimental_check: the listener tells them apart by id.
     */
    public void setPreferences(final List<PreferenceBean> items, final CompoundButton.OnCheckedChangeListener listener)
    {
        setAdapter(new ArrayAdapter<PreferenceBean>(getContext(), listItemRes, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView;
                if (row == null) {
                    row = LayoutInflater.from(getContext()).inflate(listItemRes, parent, false);
                    // The check box is cached in the row's tag, so recycled rows skip the lookup.
                    row.setTag(row.findViewById(R.id.prefCheckbox));
                }
                PreferenceBean bean = getItem(position);
                ((TextView) row.findViewById(R.id.prefTitle)).setText(bean.mTitle);
                ((TextView) row.findViewById(R.id.prefSummary)).setText(bean.mSummary);
                CompoundButton check = (CompoundButton) row.getTag();
                // Listener removed before setChecked, so binding a recycled row does not report a
                // change to the previous row's listener.
                check.setOnCheckedChangeListener(null);
                // mDefValue must be a non-null Boolean, or the cast and unboxing fail.
                check.setChecked((Boolean) bean.mDefValue);
                check.setId("SP_KEY_LOW_LATENCY_AUDIO_SUPPORT".equals(bean.mPrefKey)
                        ? R.id.low_latency_audio_check : R.id.experimental_check);
                // Re-attached after the state and id are set, so only user changes reach it.
                check.setOnCheckedChangeListener(listener);
                return row;
            }
        });
    }
}
