/*
 * Switch preference whose row click can be handed to an outside listener, either by a real tap on
 * the bound row or by calling performInterceptClick from code. The listener and the last bound row
 * view are shared by these two routes.
 */
package com.galsario.remote.preference.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.PreferenceViewHolder;
import androidx.preference.SwitchPreference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InterceptSwitchPreference extends SwitchPreference {
    private final Logger LOG = LoggerFactory.getLogger("ST-Main");

    private OnInterceptClickListener listener = null;

    /**
     * Row view from the most recent bind; null before the first bind.
     */
    private View view;

    public interface OnInterceptClickListener {
        void onClick(View v);
    }

    public InterceptSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
    }

    public void performInterceptClick() {
        // Does nothing while the preference is disabled, not selectable or without a listener;
        // before any bind the listener receives null.
        if (isEnabled() && isSelectable() && listener != null) {
            listener.onClick(view);
        }
    }

    public void setOnInterceptClickListener(OnInterceptClickListener listener) {
        // A listener set after binding takes effect on the row only at the next bind, because the
        // click handler is installed there.
        if (this.listener != listener) {
            this.listener = listener;
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        view = holder.itemView;
        // The handler is installed only when a listener exists at bind time. It then replaces the
        // click handler the base bind put on the row, so taps go to the listener instead of
        // toggling the switch. The lambda reads the field at click time, so a later listener
        // change is honoured.
        if (view != null && listener != null) {
            view.setOnClickListener(v -> {
                OnInterceptClickListener current = listener;
                if (current != null) {
                    current.onClick(v);
                }
            });
        }
    }

    public InterceptSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public InterceptSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptSwitchPreference(Context context) {
        super(context);
    }
}
