/*
 * Preference whose widget area shows a text line. setText stores the text and requests a rebind,
 * and onBindViewHolder looks up the widget text view and copies the stored text into it.
 */
package com.galsario.remote.preference.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.galsario.remote.utils.ObjectsExt;
import resources.AppResourceIds;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WidgetPreference extends Preference {
    private final Logger LOG = LoggerFactory.getLogger("ST-Main");

    /**
     * The stored text outlives rebinds and is reapplied to whichever view the latest bind found.
     */
    private String text;

    private TextView textView;

    public WidgetPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setWidgetLayoutResource(AppResourceIds.Menu2.preference_widget);
    }

    public WidgetPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWidgetLayoutResource(AppResourceIds.Menu2.preference_widget);
    }

    public WidgetPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(AppResourceIds.Menu2.preference_widget);
    }

    public WidgetPreference(Context context) {
        super(context);
        setWidgetLayoutResource(AppResourceIds.Menu2.preference_widget);
    }

    private void refreshText() {
        // The view is null before the first bind or when the widget layout lacks the text id.
        if (textView != null) {
            textView.setText(text);
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        textView = (TextView) holder.findViewById(AppResourceIds.Mipmap.widget_text);
        refreshText();
    }

    /**
     * Returns the view from the last bind, or null before any bind.
     */
    public TextView getTextView() {
        return textView;
    }

    public void setText(String text) {
        // Equal text, including null to null, returns without triggering a rebind.
        if (ObjectsExt.nullSafeEquals(this.text, text)) {
            return;
        }

        this.text = text;
        // Dependents are re-evaluated, then notifyChanged asks for a rebind, which runs
        // refreshText with the new value.
        notifyDependencyChange(shouldDisableDependents());
        notifyChanged();
    }
}
