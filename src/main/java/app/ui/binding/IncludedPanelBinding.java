/*
 * Binds a layout whose one required child is the view with the includedLayout id and wraps that
 * view in a SearchPanelBinding, so callers reach the panel's views through includedLayout. inflate
 * builds the tree from its layout resource and passes the root to bind; if the include is missing,
 * bind throws a NullPointerException naming the id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.ui.binding3.SearchPanelBinding;

import com.galsario.remote.AppResources;

/**
 * This class may be used in a layout file which has only one included layout xml.
 */
public final class IncludedPanelBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final SearchPanelBinding includedLayout;

    private IncludedPanelBinding(@NonNull LinearLayout rootView, @NonNull SearchPanelBinding includedLayout) {
        this.root = rootView;
        this.includedLayout = includedLayout;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static IncludedPanelBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static IncludedPanelBinding inflate(@NonNull LayoutInflater inflater,
                                               @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so bind gets the inflated root itself; the parent only provides
        // layout params, and when attachToParent is true it must be non-null because addView is
        // called on it.
        View root = inflater.inflate(AppResources.Layout2.includedPanel, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static IncludedPanelBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // id is set before the lookup so that a break leaves it naming the view that was not
            // found.
            id = AppResources.Id.includedLayout;
            View view = ViewBindings.findChildViewById(rootView, id);
            if (view == null) {
                break missingId;
            }
            // SearchPanelBinding binds the included layout itself, and its failures propagate
            // unchanged.
            SearchPanelBinding includedLayout = SearchPanelBinding.bind(view);

            // The cast requires the layout root to be a LinearLayout; any other root type throws
            // ClassCastException here.
            return new IncludedPanelBinding((LinearLayout) rootView, includedLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
