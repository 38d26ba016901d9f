/*
 * Preference that draws its summary text in the app's summary colour each time the row is bound;
 * otherwise it behaves like the base Preference.
 */
package com.galsario.remote.preference.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.galsario.remote.AppResources;

public class CustomPreference extends Preference {
    public CustomPreference(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onBindViewHolder(@NonNull PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Requires the bound layout to contain the standard summary view, since the lookup result
        // is used without a null check.
        TextView summary = (TextView) holder.findViewById(android.R.id.summary);
        summary.setTextColor(getContext().getResources().getColor(AppResources.ColorIds.summary_text));
    }

    public CustomPreference(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomPreference(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomPreference(@NonNull Context context) {
        super(context);
    }
}
