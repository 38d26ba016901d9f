/*
 * Binds a search bar layout with a ConstraintLayout root containing a filter ImageView and an
 * AppCompat SearchView. inflate produces the view tree and passes its root to bind. bind resolves
 * filter first and search second, and throws naming the first ID it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

/**
 * 返回SearchBarBinding实例。
 * ```
 * SearchBarBinding binding = SearchBarBinding.inflate(getLayoutInflater());
 * // 你也可以动态地创建;`binding = SearchBarBinding.inflate(getLayoutInflater(), parent, false)`
 * ```
 *
 */
public final class SearchBarBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    @NonNull
    public final ImageView filter;

    /**
     * This is the AppCompat SearchView; a platform SearchView under this ID fails the cast
     * inserted at the assignment in bind.
     */
    @NonNull
    public final SearchView search;

    private SearchBarBinding(@NonNull ConstraintLayout root, @NonNull ImageView filter,
            @NonNull SearchView search) {
        this.root = root;
        this.filter = filter;
        this.search = search;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static SearchBarBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SearchBarBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching so bind gets the layout root; a true attachToParent then
        // needs a non-null parent.
        View root = inflater.inflate(AppResources.Layout2.search_bar_constraint, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SearchBarBinding bind(@NonNull View rootView) {
        int id;
        // The label lets either failed lookup jump to the shared error code below with id still
        // set.
        missingId: {
            id = AppResources.Id.filter;
            ImageView filter = ViewBindings.findChildViewById(rootView, id);
            if (filter == null) {
                break missingId;
            }

            id = AppResources.Id.search;
            SearchView search = ViewBindings.findChildViewById(rootView, id);
            if (search == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout, or this cast throws ClassCastException after
            // both lookups succeed.
            return new SearchBarBinding((ConstraintLayout) rootView, filter, search);
        }
        // If filter is found but search is not, id holds the search ID and its resource name goes
        // into the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
