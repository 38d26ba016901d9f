/*
 * Binds a layout that consists of a single RecyclerView, so bind does no child lookups. It checks
 * for null, casts the root, and uses it both as getRoot and as viewSelectorRecyclerView.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.galsario.remote.AppResources;

public final class RecyclerBinding implements ViewBinding {
    @NonNull
    private final RecyclerView root;

    @NonNull
    public final RecyclerView viewSelectorRecyclerView;

    private RecyclerBinding(@NonNull RecyclerView root, @NonNull RecyclerView viewSelectorRecyclerView) {
        this.root = root;
        this.viewSelectorRecyclerView = viewSelectorRecyclerView;
    }

    @Override
    @NonNull
    public RecyclerView getRoot() {
        return root;
    }

    @NonNull
    public static RecyclerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RecyclerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Layout params are taken from parent when one is given. The RecyclerView is added to
        // parent only when attachToParent is true, which then needs a non-null parent.
        View root = inflater.inflate(AppResources.Layout2.recycler, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RecyclerBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // A root of any other type fails here with ClassCastException rather than with the
        // missing-id error the id-based bindings throw.
        RecyclerView viewSelectorRecyclerView = (RecyclerView) rootView;

        return new RecyclerBinding(viewSelectorRecyclerView, viewSelectorRecyclerView);
    }
}
