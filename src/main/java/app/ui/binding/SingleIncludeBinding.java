/*
 * Wraps a LinearLayout-rooted layout whose one required child, found by the includedLayout id, is
 * bound as a SearchPanelBinding and exposed as includedLayout. inflate creates the tree from its
 * layout resource and hands the root to bind. When that child is absent, bind throws a
 * NullPointerException naming the resource.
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
 * This class may be used in single layout file which has only one included layout xml.
 */
public final class SingleIncludeBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final SearchPanelBinding includedLayout;

    private SingleIncludeBinding(@NonNull LinearLayout rootView, @NonNull SearchPanelBinding includedLayout) {
        this.root = rootView;
        this.includedLayout = includedLayout;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static SingleIncludeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SingleIncludeBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the inflater returns this layout's own root for bind; attaching
        // is done by hand below, so a true attachToParent needs a non-null parent.
        View root = inflater.inflate(AppResources.Layout2.singleInclude, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SingleIncludeBinding bind(@NonNull View rootView) {
        // id is declared before the labeled block so that after a break it still names the lookup
        // that failed.
        int id;
        missingId: {
            id = AppResources.Id.includedLayout;
            // The include is found by its id in this layout and then handed to
            // SearchPanelBinding. Failures inside that call propagate uncaught.
            View view = ViewBindings.findChildViewById(rootView, id);
            if (view == null) {
                break missingId;
            }
            SearchPanelBinding includedLayout = SearchPanelBinding.bind(view);

            // The cast requires the layout root to be a LinearLayout; any other root type throws
            // ClassCastException here, not the missing-view error.
            return new SingleIncludeBinding((LinearLayout) rootView, includedLayout);
        }
        // getResourceName gives the failing id in package:type/entry form, so the message names
        // the missing include instead of a number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
