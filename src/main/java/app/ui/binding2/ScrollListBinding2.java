/*
 * Binds the scroll_list2 layout, a NestedScrollView containing an item_option block, a
 * RecyclerView and an empty-state text view. bind wraps the item_option child in its own
 * ItemOptionBinding, so this binding owns a nested one and depends on all of that layout's views
 * too. The root and the scrollView field refer to the same object.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources4.R;

public final class ScrollListBinding2 implements ViewBinding {
    @NonNull
    private final NestedScrollView root;

    @NonNull
    public final NestedScrollView scrollView;

    @NonNull
    public final ItemOptionBinding item;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final AppCompatTextView emptyText;

    private ScrollListBinding2(@NonNull NestedScrollView root, @NonNull NestedScrollView scrollView,
            @NonNull ItemOptionBinding item, @NonNull RecyclerView recyclerView,
            @NonNull AppCompatTextView emptyText) {
        this.root = root;
        this.scrollView = scrollView;
        this.item = item;
        this.recyclerView = recyclerView;
        this.emptyText = emptyText;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return root;
    }

    /**
     * The root is cast before any lookup, so a root that is not a NestedScrollView fails with
     * ClassCastException before any id is checked. The item view is then bound in full before the
     * recycler is looked up. If the item's hint is missing, for example, the exception comes from
     * ItemOptionBinding and names option_hint, not a scroll_list id.
     */
    @NonNull
    public static ScrollListBinding2 bind(@NonNull View rootView) {
        // A failed lookup leaves id holding the missing view's id for the error below.
        int id;
        missingId: {
            // No lookup is needed here because scrollView is the root itself, reached through a
            // cast.
            NestedScrollView scrollView = (NestedScrollView) rootView;
            id = R.id.scroll_list_item;
            View item = ViewBindings.findChildViewById(rootView, id);
            if (item != null) {
                ItemOptionBinding binditem = ItemOptionBinding.bind(item);
                id = R.id.scroll_list_recycler;
                RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
                if (recyclerView != null) {
                    id = R.id.scroll_list_empty_text;
                    AppCompatTextView emptyText = ViewBindings.findChildViewById(rootView, id);
                    if (emptyText != null) {
                        // Both the first and second arguments are the same rootView, so getRoot()
                        // and scrollView return one instance.
                        return new ScrollListBinding2((NestedScrollView) rootView, scrollView, binditem, recyclerView, emptyText);
                    }
                    break missingId;
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ScrollListBinding2 inflate(@NonNull LayoutInflater inflater) {
        return inflateAttached(inflater, null, false);
    }

    @NonNull
    public static ScrollListBinding2 inflateAttached(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is used only for layout parameters; a true attachToParent with a null parent
        // throws NullPointerException at addView.
        View root = inflater.inflate(R.layout.scroll_list2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
