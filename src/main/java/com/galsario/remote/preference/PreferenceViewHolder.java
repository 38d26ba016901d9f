package com.galsario.remote.preference;

import android.widget.CheckBox;
import android.widget.TextView;

/**
 * The views of one PreferenceListAdapter row, kept in the row's tag.
 */
class PreferenceViewHolder {
    TextView titleView;
    TextView summaryView;
    CheckBox checkBox;
}
