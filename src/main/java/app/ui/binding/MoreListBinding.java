/*
 * Binds a layout rooted in a NestedScrollView that holds a RecyclerView, two LinearLayouts and a
 * TextView, all required. Inflation always ends in bind, which checks the four ids in a fixed
 * order: empty_layout, more, recyclerview, show_more. It stops at the first one not found and
 * reports it by resource name. Otherwise it returns a binding whose fields stay fixed to those
 * view instances.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

public final class MoreListBinding implements ViewBinding {
    @NonNull
    private final NestedScrollView root;

    @NonNull
    public final LinearLayout emptyLayout;

    @NonNull
    public final LinearLayout more;

    @NonNull
    public final RecyclerView recyclerview;

    @NonNull
    public final TextView showMore;

    private MoreListBinding(@NonNull NestedScrollView root, @NonNull LinearLayout emptyLayout,
            @NonNull LinearLayout more, @NonNull RecyclerView recyclerview,
            @NonNull TextView showMore) {
        this.root = root;
        this.emptyLayout = emptyLayout;
        this.more = more;
        this.recyclerview = recyclerview;
        this.showMore = showMore;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return root;
    }

    @NonNull
    public static MoreListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MoreListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Layout params come from parent when one is given, but the view is attached only if
        // attachToParent is true. In that case a null parent would fail on addView.
        View root = inflater.inflate(AppResources.Layout2.more_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MoreListBinding bind(@NonNull View rootView) {
        int id;
        // Any null lookup breaks straight to the error path with id still set. For example, with
        // emptyLayout and more present but recyclerview absent, the message names recyclerview.
        missingId: {
            id = AppResources.Id.empty_layout;
            LinearLayout emptyLayout = ViewBindings.findChildViewById(rootView, id);
            if (emptyLayout == null) {
                break missingId;
            }

            id = AppResources.Id.more;
            LinearLayout more = ViewBindings.findChildViewById(rootView, id);
            if (more == null) {
                break missingId;
            }

            id = AppResources.Id.recyclerview;
            RecyclerView recyclerview = ViewBindings.findChildViewById(rootView, id);
            if (recyclerview == null) {
                break missingId;
            }

            id = AppResources.Id.show_more;
            TextView showMore = ViewBindings.findChildViewById(rootView, id);
            if (showMore == null) {
                break missingId;
            }

            // Casting the root last means that a correct set of children under a root that is not
            // a NestedScrollView still fails, with ClassCastException.
            return new MoreListBinding((NestedScrollView) rootView, emptyLayout, more, recyclerview, showMore);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
