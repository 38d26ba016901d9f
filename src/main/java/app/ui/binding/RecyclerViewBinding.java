/*
 * Binds a layout whose root is itself the RecyclerView, so there is no child lookup: bind only
 * checks the root for null and casts it. inflate builds the tree from its layout resource and
 * passes the root straight to bind.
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

public final class RecyclerViewBinding implements ViewBinding {
    @NonNull
    private final RecyclerView root;

    @NonNull
    public final RecyclerView recyclerView;


    private RecyclerViewBinding(@NonNull RecyclerView rootView, @NonNull RecyclerView recyclerview) {
        this.root = rootView;
        this.recyclerView = recyclerview;
    }

    @Override
    @NonNull
    public RecyclerView getRoot() {
        return root;
    }

    @NonNull
    public static RecyclerViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RecyclerViewBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent, boolean attachToParent) {
        // With attachToRoot false the inflater returns the RecyclerView itself, which is what bind
        // casts; a true attachToParent needs a non-null parent.
        View root = inflater.inflate(AppResources.Layout2.recyclerView, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RecyclerViewBinding bind(@NonNull View rootView) {
        // @NonNull is not enforced at run time, so a null root is reported here by name instead of
        // failing later.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // root and recyclerView hold the same object; the cast throws ClassCastException if the
        // layout root is any other view type.
        return new RecyclerViewBinding((RecyclerView) rootView, (RecyclerView) rootView);
    }
}
