/*
 * Binds the toolbar_layout view: a CoordinatorLayout root containing a FrameLayout with ID
 * content, a Toolbar and an AppBarLayout with ID toolbar_layout. inflate and inflateWithParent
 * produce the view and pass it to bind. bind looks up content, toolbar and toolbar_layout in that
 * order and throws a NullPointerException naming the first ID not found, so one call yields either
 * a fully populated binding or no binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

public final class ToolbarLayoutBinding implements ViewBinding {
    @androidx.annotation.NonNull
    private final CoordinatorLayout root;

    @androidx.annotation.NonNull
    public final FrameLayout content;

    @androidx.annotation.NonNull
    public final Toolbar toolbar;

    @androidx.annotation.NonNull
    public final AppBarLayout toolbarLayout;

    private ToolbarLayoutBinding(@androidx.annotation.NonNull CoordinatorLayout rootView,
            @androidx.annotation.NonNull FrameLayout content, @androidx.annotation.NonNull Toolbar toolbar,
            @androidx.annotation.NonNull AppBarLayout toolbarLayout) {
        this.root = rootView;
        this.content = content;
        this.toolbar = toolbar;
        this.toolbarLayout = toolbarLayout;
    }

    @androidx.annotation.NonNull
    @Override
    public CoordinatorLayout getRoot() {
        return root;
    }

    @androidx.annotation.NonNull
    public static ToolbarLayoutBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        // Same as inflateWithParent(inflater, null, false), so the returned root is detached and
        // the caller must add it to a view hierarchy.
        return inflateWithParent(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static ToolbarLayoutBinding inflateWithParent(@androidx.annotation.NonNull LayoutInflater inflater,
            @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        final View root =  inflater.inflate(AppResources.Layout.toolbar_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    public static ToolbarLayoutBinding bind(@androidx.annotation.NonNull View rootView) {
        // Lookup order decides which ID appears in the exception when several are missing; if both
        // toolbar and toolbar_layout are absent, the message names toolbar.
        int id = AppResources.Id.content;
        missingId: {
        final FrameLayout content = ViewBindings.findChildViewById(rootView, id);
        if (content == null) {
            break missingId;
        }

        id = AppResources.Id.toolbar;
        final Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
        if (toolbar == null) {
            break missingId;
        }

        id = AppResources.Id.toolbar_layout;
        final AppBarLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
        if (toolbarLayout == null) {
            break missingId;
        }

        // Only reached once all three lookups succeeded; a root that is not a CoordinatorLayout
        // throws ClassCastException here instead of the missing-ID error.
        return new ToolbarLayoutBinding((CoordinatorLayout) rootView, content, toolbar, toolbarLayout);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
