/*
 * List preference that shows the label of its selected entry in a widget text view, refreshing it
 * on each bind and whenever a new value is offered to the change listener.
 */
package com.galsario.remote.preference.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceViewHolder;

import resources.AppResourceIds;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WidgetListPreference extends ListPreference {
    private static final Logger LOG = LoggerFactory.getLogger("ST-View");

    private TextView summaryView;

    public WidgetListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setWidgetLayoutResource(AppResourceIds.Menu2.preference_widget);
    }

    public WidgetListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWidgetLayoutResource(AppResourceIds.Menu2.preference_widget);
    }

    public WidgetListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(AppResourceIds.Menu2.preference_widget);
    }

    /**
     * Looks the value up in the entry values and shows the entry at the same index. For example,
     * with values {"a","b"} and entries {"Alpha","Beta"}, the value "b" matches index 1 and shows
     * Beta. A null or unmatched value leaves the text as it is. Both arrays must be set in the
     * same order, and summaryView must already be bound.
     */
    private void updateSummary(String value) {
        if (value == null) {
            return;
        }

        boolean found = false;
        String result = "";

        final CharSequence[] keys = getEntryValues();
        final CharSequence[] values = getEntries();
        for (int index = 0; index < keys.length; ++index) {
            if (value.equals(keys[index])) {
                result = values[index].toString();
                found = true;
                break;
            }
        }

        if (found) {
            summaryView.setText(result);
        }
    }

    @Override
    public boolean callChangeListener(Object newValue) {
        // The label follows newValue whether or not the listener accepted it, and the listener's
        // answer is returned unchanged. The cast assumes string values.
        final boolean change = super.callChangeListener(newValue);
        updateSummary((String) newValue);
        return change;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // The current value is shown again on each bind, since the text view may be a new one.
        summaryView = (TextView) holder.findViewById(AppResourceIds.Mipmap.widget_text);
        updateSummary(getValue());
    }
}
