/*
 * Binds a status card under a ConstraintLayout root: title, subtitle and status texts, an action
 * button, an icon and a progress bar. bind looks them up in a fixed order (title, action button,
 * icon, subtitle, progress bar, status) and on the first miss throws a NullPointerException naming
 * that resource. The root is cast only once every child is found. Both inflate overloads load
 * status_card and return what bind builds.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources4.R;

public final class StatusCardBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootLayout;

    @NonNull
    public final Button actionButton;

    /**
     * This is typed as AppCompatImageView, so the view under the icon id must be an instance of
     * that class or a subclass. A plain ImageView instance fails the cast during lookup.
     */
    @NonNull
    public final AppCompatImageView iconImage;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final TextView statusText;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView titleText;

    private StatusCardBinding(@NonNull ConstraintLayout rootLayout, @NonNull TextView titleText,
            @NonNull Button actionButton, @NonNull AppCompatImageView iconImage,
            @NonNull TextView subtitleText, @NonNull ProgressBar progressBar,
            @NonNull TextView statusText) {
        this.rootLayout = rootLayout;
        this.titleText = titleText;
        this.actionButton = actionButton;
        this.iconImage = iconImage;
        this.subtitleText = subtitleText;
        this.progressBar = progressBar;
        this.statusText = statusText;
    }

    @Override
    public @NonNull ConstraintLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static StatusCardBinding bind(@NonNull View view) {
        // id holds the last looked-up view id, reported if that view is missing.
        int id;
        missingId: {
            // The order of lookups decides which id is reported. If both subtitle_text and
            // status_text are missing, the message names subtitle_text.
            id = R.id.title_text;
            TextView titleText = ViewBindings.findChildViewById(view, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.action_button;
            Button actionButton = ViewBindings.findChildViewById(view, id);
            if (actionButton == null) {
                break missingId;
            }

            // iconImage is resolved through the id named icon, not one matching the field name.
            id = R.id.icon;
            AppCompatImageView iconImage = ViewBindings.findChildViewById(view, id);
            if (iconImage == null) {
                break missingId;
            }

            id = R.id.subtitle_text;
            TextView subtitleText = ViewBindings.findChildViewById(view, id);
            if (subtitleText == null) {
                break missingId;
            }

            // The progress bar and status text are checked last, so a card missing only these
            // still passes the first four lookups before failing.
            id = R.id.progress_bar;
            ProgressBar progressBar = ViewBindings.findChildViewById(view, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.status_text;
            TextView statusText = ViewBindings.findChildViewById(view, id);
            if (statusText == null) {
                break missingId;
            }

            // The root is cast to ConstraintLayout here, after all six lookups. A wrong root type
            // surfaces only when every child is present.
            return new StatusCardBinding((ConstraintLayout) view, titleText, actionButton, iconImage,
                    subtitleText, progressBar, statusText);
        }
        // After a break, id holds the failing lookup, and getResourceName turns it into a readable
        // resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static StatusCardBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so the card has no layout parameters from a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static StatusCardBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach set to false returns the status_card root, not parent, which bind
        // casts to ConstraintLayout. When attachToParent is true, addView is called on parent, so
        // parent must be non-null.
        View root = inflater.inflate(R.layout.status_card, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
