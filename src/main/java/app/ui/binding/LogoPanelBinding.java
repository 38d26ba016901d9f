/*
 * Binds the logo_panel layout: a ScrollView root containing an inner ConstraintLayout and a logo
 * ImageView. inflate builds the tree, and bind checks the two child ids in order and throws with
 * the name of the first missing one, so both fields are non-null in any instance.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

public final class LogoPanelBinding implements ViewBinding {
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final ConstraintLayout innerLayout;

    @NonNull
    public final ImageView logoImage;

    private LogoPanelBinding(
            @NonNull ScrollView rootView,
            @NonNull ConstraintLayout innerConstraint,
            @NonNull ImageView logoImage) {
        this.rootView = rootView;
        this.innerLayout = innerConstraint;
        this.logoImage = logoImage;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static LogoPanelBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LogoPanelBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attachment is left to the next step, so parent only supplies layout params; it must be
        // non-null when attachToParent is true.
        View root = inflater.inflate(AppResources.Layout2.logo_panel, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LogoPanelBinding bind(@NonNull View rootView) {
        // On the first missing view, break out with its id.
        int id;
        // inner_constraint is checked before logo_image, so if both are missing the message names
        // inner_constraint.
        missingId: {
            id = AppResources.Id.inner_constraint;
            ConstraintLayout innerLayout = ViewBindings.findChildViewById(rootView, id);
            if (innerLayout == null) {
                break missingId;
            }

            id = AppResources.Id.logo_image;
            ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
            if (logoImage == null) {
                break missingId;
            }

            // The root is cast to ScrollView without a check; a different root type throws
            // ClassCastException here.
            return new LogoPanelBinding((ScrollView) rootView, innerLayout, logoImage);
        }
        // getResourceName gives the package:type/entry form of the last id tried.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
