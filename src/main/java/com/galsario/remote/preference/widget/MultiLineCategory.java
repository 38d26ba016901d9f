package com.galsario.remote.preference.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.O_2;
import androidx.annotation.Q_2;
import androidx.preference.PreferenceCategory;
import androidx.preference.u_2;

public class MultiLineCategory extends PreferenceCategory {
    public MultiLineCategory(@O_2 Context context, @Q_2 AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void j0(@O_2 u_2 holder) {
        // Runs after the superclass binding so that clearing the single-line flag is not
        // overwritten. The summary may span several lines; the null check skips layouts without a
        // summary view.
        super.j0(holder);
        TextView summary = (TextView) holder.S(android.R.id.summary);

        if (summary != null) {
            summary.setSingleLine(false);
        }
    }

    public MultiLineCategory(@O_2 Context context, @Q_2 AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MultiLineCategory(@O_2 Context context, @Q_2 AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiLineCategory(@O_2 Context context) {
        super(context);
    }
}
