/*
 * Inflates or wraps the scroll_list layout, whose root is a NestedScrollView holding a title, a
 * divider, a RecyclerView and a checkable text view. bind fetches the children by id in a fixed
 * order: title, list_divider, list, checkbox. It throws for the first one that is absent, and only
 * builds the binding when every lookup succeeds. The scrollView field and getRoot both return the
 * root view itself.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources4.R;

public final class ScrollListBinding implements ViewBinding {
    @NonNull
    private final NestedScrollView root;

    @NonNull
    public final AppCompatCheckedTextView checkbox;

    /**
     * Holds the view found under the id list_divider.
     */
    @NonNull
    public final View divider;

    @NonNull
    public final RecyclerView list;

    /**
     * Same NestedScrollView instance as root, not a nested child.
     */
    @NonNull
    public final NestedScrollView scrollView;

    @NonNull
    public final AppCompatTextView title;

    private ScrollListBinding(@NonNull NestedScrollView root, @NonNull AppCompatTextView title,
            @NonNull NestedScrollView scrollView, @NonNull View divider,
            @NonNull RecyclerView list, @NonNull AppCompatCheckedTextView checkbox) {
        this.root = root;
        this.title = title;
        this.scrollView = scrollView;
        this.divider = divider;
        this.list = list;
        this.checkbox = checkbox;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return root;
    }

    @NonNull
    public static ScrollListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ScrollListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent without attaching gives the root layout params from the parent and still
        // returns the root itself. The addView below then attaches it only on request, so a true
        // flag needs a non-null parent.
        View root = inflater.inflate(R.layout.scroll_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ScrollListBinding bind(@NonNull View rootView) {
        int id;

        // Each lookup keeps its id so that a missing view can be named in the exception.
        missingId: {
            id = R.id.title;
            AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // The cast runs before the remaining lookups. A root of another ViewGroup type
            // therefore fails with a ClassCastException even if list or checkbox is also absent.
            NestedScrollView scrollView = (NestedScrollView) rootView;

            id = R.id.list_divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.list;
            RecyclerView list = ViewBindings.findChildViewById(rootView, id);
            if (list == null) {
                break missingId;
            }

            id = R.id.checkbox;
            AppCompatCheckedTextView checkbox = ViewBindings.findChildViewById(rootView, id);
            if (checkbox == null) {
                break missingId;
            }

            return new ScrollListBinding((NestedScrollView) rootView, title, scrollView, divider, list, checkbox);
        }

        // id names whichever lookup broke out first. For a layout missing only checkbox, the
        // message ends with that id's full resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
