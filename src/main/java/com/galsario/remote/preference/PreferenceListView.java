package com.galsario.remote.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import resources.AppResourceIds;

import com.galsario.remote.bean.ToggleState;

import java.util.List;

/**
 * A ListView whose rows and item clicks are both handled by one PreferenceAdapter.
 */
public class PreferenceListView extends ListView {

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
        PreferenceAdapter adapter = new PreferenceAdapter(getContext(), listItemRes, toggleStateList);
        setAdapter(adapter);
        setOnItemClickListener(adapter);
        adapter.setOnItemSelectedListener(listener);
    }

    /**
     * Only lists built by later setItems calls use this layout, so call it before setItems.
     */
    public void setListItemRes(int res)
    {
        this.listItemRes = res;
    }
}
