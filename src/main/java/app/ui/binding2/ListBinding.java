/*
 * Binds the list_linear layout, a LinearLayout whose only required child is a ListView. inflate
 * and inflateAttached create the view tree and then call bind, which either wraps the two views or
 * throws naming the missing list id.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources4.R;

public final class ListBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final ListView list;

    private ListBinding(@NonNull LinearLayout root, @NonNull ListView list) {
        this.root = root;
        this.list = list;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    /**
     * With a single child there is no labeled block: one null check covers the only possible
     * missing id.
     */
    @NonNull
    public static ListBinding bind(@NonNull View rootView) {
        int id = R.id.list_view;
        ListView list = ViewBindings.findChildViewById(rootView, id);
        if (list == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // Reached only when the list was found; the cast then requires the root to be a
        // LinearLayout.
        return new ListBinding((LinearLayout) rootView, list);
    }

    @NonNull
    public static ListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflateAttached(inflater, null, false);
    }

    @NonNull
    public static ListBinding inflateAttached(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Supplying parent here gives the root its layout parameters without attaching it;
        // attachment happens only through addView below.
        View root = inflater.inflate(R.layout.list_linear, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
