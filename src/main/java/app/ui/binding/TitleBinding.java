/*
 * Binds the title layout: a ConstraintLayout root with two TextViews, name and title. inflate
 * builds the tree, and bind looks up name then title, throwing with the resource name of the first
 * one missing, so both fields are always set in a constructed binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

public final class TitleBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView name;

    @NonNull
    public final TextView title;

    private TitleBinding(@NonNull ConstraintLayout rootView, @NonNull TextView name,
            @NonNull TextView title) {
        this.rootView = rootView;
        this.name = name;
        this.title = title;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TitleBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TitleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated without attaching, then added by hand; parent must be non-null whenever
        // attachToParent is true.
        View root = inflater.inflate(AppResources.Layout2.title, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TitleBinding bind(@NonNull View rootView) {
        // On the first missing view, break out with its id.
        int id;
        // id is updated before each lookup, so a missing title after a found name leaves id at
        // AppResources.Id.title for the message below.
        missingId: {
            id = AppResources.Id.name;
            TextView name = ViewBindings.findChildViewById(rootView, id);
            if (name == null) {
                break missingId;
            }

            id = AppResources.Id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // The cast is unchecked: a root that is not a ConstraintLayout throws
            // ClassCastException.
            return new TitleBinding((ConstraintLayout) rootView, name, title);
        }
        // Reached only through a break out of the block above.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
