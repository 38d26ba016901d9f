/*
 * A preference category whose summary text may wrap across lines instead of being cut to one.
 * After the standard binding, it looks up the summary view in the bound row and turns off
 * single-line mode. The four constructors only forward to the matching superclass constructors.
 */
package com.galsario.remote.preference.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;

public class MultiLineCategory extends PreferenceCategory {
    public MultiLineCategory(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onBindViewHolder(@NonNull PreferenceViewHolder holder) {
        // Runs first, so the change below is applied to the row as bound.
        super.onBindViewHolder(holder);
        TextView summary = (TextView) holder.findViewById(android.R.id.summary);

        // The row's layout may have no summary view, so that case is skipped.
        if (summary != null) {
            summary.setSingleLine(false);
        }
    }

    public MultiLineCategory(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MultiLineCategory(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiLineCategory(@NonNull Context context) {
        super(context);
    }
}
