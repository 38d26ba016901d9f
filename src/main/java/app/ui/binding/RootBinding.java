/*
 * Binds the root layout, whose only bound view is its ConstraintLayout root. There are no child
 * lookups, so bind cannot fail on a missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.galsario.remote.AppResources;

public final class RootBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    private RootBinding(@NonNull ConstraintLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RootBinding inflate(@NonNull LayoutInflater inflater) {
        // inflateWithParent plays the role the sibling bindings give their three-argument inflate.
        return inflateWithParent(inflater, null, false);
    }

    @NonNull
    public static RootBinding inflateWithParent(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(AppResources.Layout2.root, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RootBinding bind(@NonNull View rootView) {
        // An explicit null check takes the place of the missing-view search. The only failures
        // here are a null view or a root that is not a ConstraintLayout at the cast below.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new RootBinding((ConstraintLayout) rootView);
    }
}
