/*
 * Binds the toolbar2 layout, a CoordinatorLayout root with a Toolbar and an AppBarLayout beneath
 * it. inflate creates the tree and hands it to bind, which resolves both by id and returns the
 * binding or throws, naming the first one absent. It looks up the same two ids, toolbar and
 * toolbar_layout, as the portal binding does.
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

public final class ToolbarBinding2 implements ViewBinding {
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final AppBarLayout toolbarLayout;

    private ToolbarBinding2(@NonNull CoordinatorLayout rootView, @NonNull Toolbar toolbar,
                            @NonNull AppBarLayout toolbarLayout) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.toolbarLayout = toolbarLayout;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ToolbarBinding2 inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ToolbarBinding2 inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                          boolean attachToParent) {
        // The parent supplies layout params without attaching. A true attachToParent with a null
        // parent fails at addView.
        View root = inflater.inflate(AppResources.Layout2.toolbar2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ToolbarBinding2 bind(@NonNull View rootView) {
        // Set before each lookup so a break leaves it on the missing id. If both views are absent,
        // the message names toolbar, the first one tried.
        int id;
        missingId:
        {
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

            // A root that is not a CoordinatorLayout fails this cast with ClassCastException,
            // after both children were already found.
            return new ToolbarBinding2((CoordinatorLayout) rootView, toolbar, toolbarLayout);
        }

        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
