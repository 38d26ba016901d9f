/*
 * Binds the portal_activity layout: a CoordinatorLayout root holding a FragmentContainerView, a
 * Toolbar and an AppBarLayout. inflate builds the tree and passes it to bind. bind resolves the
 * three children in order and either returns the binding or throws, naming the first absent child.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.galsario.remote.AppResources;

public final class PortalActivityBinding implements ViewBinding {
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final FragmentContainerView portalContent;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final AppBarLayout toolbarLayout;

    private PortalActivityBinding(@NonNull CoordinatorLayout rootView,
                                  @NonNull FragmentContainerView portalContent, @NonNull Toolbar toolbar,
                                  @NonNull AppBarLayout toolbarLayout) {
        this.rootView = rootView;
        this.portalContent = portalContent;
        this.toolbar = toolbar;
        this.toolbarLayout = toolbarLayout;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PortalActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PortalActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                boolean attachToParent) {
        // The parent supplies layout params for the inflated root while attachment stays manual.
        // attachToParent true requires a non-null parent because addView is called on it.
        View root = inflater.inflate(AppResources.Layout2.portal_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PortalActivityBinding bind(@NonNull View rootView) {
        // id is reassigned before each lookup so that, after a break, it points at the child that
        // came back null. With toolbar and toolbar_layout both missing, the message names toolbar,
        // since lookups stop at the first failure.
        int id;
        missingId:
        {
            id = AppResources.Id.portal_content;
            FragmentContainerView portalContent = ViewBindings.findChildViewById(rootView, id);
            if (portalContent == null) {
                break missingId;
            }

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

            // The root is cast only after all three lookups succeed. A root that is not a
            // CoordinatorLayout then throws ClassCastException instead of the missing-view error.
            return new PortalActivityBinding((CoordinatorLayout) rootView, portalContent, toolbar,
                    toolbarLayout);
        }

        // The resource name replaces the bare integer in the message, for example giving the name
        // for portal_content when that view is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
