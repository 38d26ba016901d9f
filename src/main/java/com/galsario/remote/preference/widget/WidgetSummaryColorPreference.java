/*
 * Preference whose widget area shows a text line and whose summary is drawn in the app's summary
 * colour on each bind. setText stores the text and requests a rebind; onBindViewHolder finds the
 * widget text view, applies the stored text and recolours the summary.
 */
package com.galsario.remote.preference.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.galsario.remote.AppResources;
import com.galsario.remote.utils.ObjectsExt;
import resources.AppResourceIds;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WidgetSummaryColorPreference extends Preference {
    private final Logger LOG = LoggerFactory.getLogger("ST-Main");

    /**
     * Kept across rebinds and reapplied by refreshText.
     */
    private String text;

    private TextView textView;

    public WidgetSummaryColorPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setWidgetLayoutResource(AppResourceIds.Menu2.preference_widget);
    }

    public WidgetSummaryColorPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWidgetLayoutResource(AppResourceIds.Menu2.preference_widget);
    }

    public WidgetSummaryColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(AppResourceIds.Menu2.preference_widget);
    }

    public WidgetSummaryColorPreference(Context context) {
        super(context);
        setWidgetLayoutResource(AppResourceIds.Menu2.preference_widget);
    }

    private void refreshText() {
        // Null before the first bind or when the layout lacks the widget text id.
        if (textView != null) {
            textView.setText(text);
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        textView = (TextView) holder.findViewById(AppResourceIds.Mipmap.widget_text);
        refreshText();

        TextView summaryView = (TextView) holder.findViewById(android.R.id.summary);
        // Requires the standard summary view in the layout, since the lookup result is used
        // without a null check.
        summaryView.setTextColor(getContext().getResources().getColor(AppResources.ColorIds.summary_text));
    }

    /**
     * Returns the widget view from the last bind, or null before any bind.
     */
    public TextView getTextView() {
        return textView;
    }

    public void setText(String text) {
        // Equal text, including null to null, skips the rebind.
        if (ObjectsExt.nullSafeEquals(this.text, text)) {
            return;
        }

        this.text = text;
        // Notifies dependents, then asks for a rebind so the new text reaches the view.
        notifyDependencyChange(shouldDisableDependents());
        notifyChanged();
    }
}
