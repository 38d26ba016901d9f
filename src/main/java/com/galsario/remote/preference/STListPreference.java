/*
 * A list preference whose widget area shows the label of the chosen entry. The current value is
 * kept in a field. onSetInitialValue sets it from the persisted string or the default. The change
 * listener updates it whenever the user picks an entry. Each bind shows it again. applyValue maps
 * the value to its entry label by index and writes that label into the bound TextView.
 */
package com.galsario.remote.preference;

import android.content.Context;
import android.preference.Preference;
import android.view.View;
import android.widget.TextView;

import com.galsario.remote.pad.v2.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class STListPreference extends EnhancedListPreference {
    private static final Logger logger = LoggerFactory.getLogger("ST-View");

    private TextView valueView;
    private String defaultValue;
    private String value;

    public STListPreference(Context context) {
        super(context);
        setWidgetLayoutResource(R.layout.preference_stlist);

        // Returning true lets ListPreference accept and persist the new value after the label is
        // updated.
        setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                applyValue(newValue.toString());
                return true;
            }
        });
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        valueView = (TextView) view.findViewById(R.id.rib_value);
        applyValue(value);
    }

    @Override
    public void setDefaultValue(Object defaultValue) {
        super.setDefaultValue(defaultValue);
        this.defaultValue = defaultValue.toString();
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        super.onSetInitialValue(restorePersistedValue, defaultValue);
        if (restorePersistedValue) {
            // The default recorded by setDefaultValue is the fallback when nothing is persisted
            // yet.
            this.value = getPersistedString(this.defaultValue);

        } else {
            this.value = this.defaultValue;
        }
    }

    private void applyValue(String value) {
        this.value = value;

        CharSequence[] entryValues = getEntryValues();
        CharSequence[] entries = getEntries();

        // If the value is not among the entry values, the shown text is left as it was.
        String result = "";
        boolean valueFound = false;
        // entryValues and entries are matched by index. For example, values {"0","1"} with entries
        // {"Low","High"} and value "1" show "High".
        for (int i = 0; i < entryValues.length; i++) {
            if (value.equals(entryValues[i])) {
                valueFound = true;
                result = entries[i].toString();
                break;
            }
        }

        if (valueFound) {
            setDisplayedText(result);
        }
    }


    private void setDisplayedText(String text) {
        valueView.setText(text);
    }
}
