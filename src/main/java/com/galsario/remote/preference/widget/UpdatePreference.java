/*
 * Preference whose widget shows a status text, an indicator container and a progress bar. The
 * setters record the status text and the two visibility flags and request a rebind when a value
 * changes. onBindViewHolder caches the widget views, and refreshViews applies the recorded state
 * to them.
 */
package com.galsario.remote.preference.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.galsario.remote.AppResources;
import com.galsario.remote.utils.ObjectsExt;
import resources.AppResourceIds;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdatePreference extends Preference {
    private final Logger LOG = LoggerFactory.getLogger("ST-Main");

    private String status;
    private TextView statusView;
    private ProgressBar progressBar;
    private View progressContainer;

    /**
     * Both flags start false, so the indicator container and the bar stay hidden until a setter
     * turns them on.
     */
    private boolean statusVisible;
    private boolean progressVisible;

    /**
     * statusVisible controls the indicator container and progressVisible controls the bar; the
     * status text view's own visibility is not touched. Only the status view is null-checked, so
     * the widget layout must contain both progress ids.
     */
    private void refreshViews() {
        if (statusView != null) {
            statusView.setText(status);
        }
        progressContainer.setVisibility(statusVisible ? View.VISIBLE : View.GONE);
        progressBar.setVisibility(progressVisible ? View.VISIBLE : View.GONE);
    }

    public UpdatePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // The update controls go into the row's widget frame instead of replacing the whole
        // layout.
        setWidgetLayoutResource(AppResources.Layout2.preference_update);
    }

    public UpdatePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWidgetLayoutResource(AppResources.Layout2.preference_update);
    }

    public UpdatePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(AppResources.Layout2.preference_update);
    }

    public UpdatePreference(Context context) {
        super(context);
        setWidgetLayoutResource(AppResources.Layout2.preference_update);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // Fetched again on every bind, since a recycled row can bring different view instances.
        statusView = (TextView) holder.findViewById(AppResourceIds.Mipmap.widget_text);
        progressBar = (ProgressBar) holder.findViewById(AppResources.Id.update_progress);
        progressContainer = holder.findViewById(AppResources.Id.update_indicator);
        refreshViews();

        TextView summaryView = (TextView) holder.findViewById(android.R.id.summary);
        // Recolours the summary; the layout must contain the standard summary view, because the
        // result is used without a null check.
        summaryView.setTextColor(getContext().getResources().getColor(AppResources.ColorIds.summary_text));
    }

    /**
     * Returns the status view from the last bind, or null before the first bind.
     */
    public TextView getStatusView() {
        return statusView;
    }

    public void setStatusVisible(boolean visible) {
        if (this.statusVisible == visible) {
            return;
        }

        this.statusVisible = visible;
        // The new visibility reaches the views through the rebind, when refreshViews runs.
        notifyDependencyChange(shouldDisableDependents());
        notifyChanged();
    }

    public void setProgressVisible(boolean visible) {
        if (this.progressVisible == visible) {
            return;
        }

        this.progressVisible = visible;
        notifyDependencyChange(shouldDisableDependents());
        notifyChanged();
    }

    public void setStatus(String status) {
        // Equal text, including null to null, returns without a rebind.
        if (ObjectsExt.nullSafeEquals(this.status, status)) {
            return;
        }

        this.status = status;
        notifyDependencyChange(shouldDisableDependents());
        notifyChanged();
    }
}
