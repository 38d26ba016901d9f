/*
 * Binds a layout rooted in a CoordinatorLayout that holds an AppBarLayout and a Toolbar, exposing
 * both as required fields. inflate loads the layout and always routes through bind. bind finds the
 * two children by id, toolbar first, and then either builds the object or throws naming the first
 * absent id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.galsario.remote.AppResources;

public final class CoordinatorToolbarBinding implements ViewBinding {
    @NonNull
    private final CoordinatorLayout root;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final AppBarLayout toolbarLayout;

    private CoordinatorToolbarBinding(@NonNull CoordinatorLayout root, @NonNull Toolbar toolbar,
            @NonNull AppBarLayout toolbarLayout) {
        this.root = root;
        this.toolbar = toolbar;
        this.toolbarLayout = toolbarLayout;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return root;
    }

    @NonNull
    public static CoordinatorToolbarBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CoordinatorToolbarBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The container is only used for layout params here. Attachment to it happens afterwards
        // and only when attachToParent is true, which then requires a non-null parent.
        View root = inflater.inflate(AppResources.Layout2.coordinator_toolbar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CoordinatorToolbarBinding bind(@NonNull View rootView) {
        // Holds the id currently being looked up so the exception after the block can turn it into
        // a resource name. For example, if toolbar is found but toolbar_layout is not, the message
        // names toolbar_layout.
        int id;
        missingId: {
            id = AppResources.Id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = AppResources.Id.toolbar_layout;
            AppBarLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
            if (toolbarLayout == null) {
                break missingId;
            }

            return new CoordinatorToolbarBinding((CoordinatorLayout) rootView, toolbar,
                    toolbarLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
