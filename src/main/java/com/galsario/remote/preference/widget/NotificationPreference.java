/*
 * Preference with its own notification layout, showing a text line with an optional text colour
 * and an optional icon. The setters only store a value and, when it differs, ask for a rebind;
 * onBindViewHolder then copies the stored values into the views. Colour and icon stay null until
 * first set, and a null one leaves the layout's own styling in place.
 */
package com.galsario.remote.preference.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.galsario.remote.AppResources;
import com.galsario.remote.utils.ObjectsExt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotificationPreference extends Preference {
    private final Logger LOG = LoggerFactory.getLogger("ST-Main");

    /**
     * Null until set; the bind still copies it, so a null text clears the text view.
     */
    private String text;
    private Integer textColor;
    private Integer iconResId;

    public void setIconResource(int iconResId) {
        // The null check keeps the unboxing comparison from throwing on the first call; an equal
        // id returns without a rebind.
        if (this.iconResId != null && this.iconResId == iconResId) {
            return;
        }

        this.iconResId = iconResId;
        // Re-evaluates dependent preferences and then requests a rebind, which is how the new icon
        // reaches the view.
        notifyDependencyChange(shouldDisableDependents());
        notifyChanged();
    }

    public void setText(String text) {
        if (!ObjectsExt.nullSafeEquals(this.text, text)) {
            this.text = text;
            notifyDependencyChange(shouldDisableDependents());
            notifyChanged();
        }
    }

    public void setTextColor(int color) {
        // Boxing the argument makes the first call, made while textColor is still null, count as a
        // change.
        if (!Integer.valueOf(color).equals(this.textColor)) {
            this.textColor = color;
            notifyDependencyChange(shouldDisableDependents());
            notifyChanged();
        }
    }

    public NotificationPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setLayoutResource(AppResources.Layout2.preference_notification);
    }

    public NotificationPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(AppResources.Layout2.preference_notification);
    }

    public NotificationPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(AppResources.Layout2.preference_notification);
    }

    public NotificationPreference(Context context) {
        super(context);
        setLayoutResource(AppResources.Layout2.preference_notification);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        TextView textView = (TextView) holder.findViewById(AppResources.Id.notification_text);
        // Each view is looked up by id and skipped when the layout lacks it.
        if (textView != null) {
            textView.setText(text);
            if (textColor != null) {
                textView.setTextColor(textColor);
            }
        }

        ImageView iconView = (ImageView) holder.findViewById(AppResources.Id.notification_icon);
        if (iconView != null && iconResId != null) {
            iconView.setImageResource(iconResId);
        }
    }
}
