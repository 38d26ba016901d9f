/*
 * Binds the path layout: a NestedScrollView root containing a hints TextView, a pathFolder
 * EditText and a pathParent TextView. inflate inflates the tree and may attach it, then passes it
 * to bind. bind checks that the three children exist, in that order, and wraps them with the root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class PathBinding implements ViewBinding {
    @NonNull
    private final NestedScrollView rootView;

    @NonNull
    public final TextView hints;

    @NonNull
    public final EditText pathFolder;

    @NonNull
    public final TextView pathParent;

    private PathBinding(@NonNull NestedScrollView rootView, @NonNull TextView hints,
            @NonNull EditText pathFolder, @NonNull TextView pathParent) {
        this.rootView = rootView;
        this.hints = hints;
        this.pathFolder = pathFolder;
        this.pathParent = pathParent;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static PathBinding bind(@NonNull View rootView) {
        String missingId;
        int id;
        id = R.id.hints;
        // Each found view gates the next lookup. With hints and path_folder present but
        // path_parent absent, id is R.id.path_parent when the throw below is reached.
        TextView hints = ViewBindings.findChildViewById(rootView, id);
        if (hints != null) {
            id = R.id.path_folder;
            EditText pathFolder = ViewBindings.findChildViewById(rootView, id);
            if (pathFolder != null) {
                id = R.id.path_parent;
                TextView pathParent = ViewBindings.findChildViewById(rootView, id);
                if (pathParent != null) {
                    // A root that is not a NestedScrollView fails this cast with
                    // ClassCastException.
                    return new PathBinding((NestedScrollView) rootView, hints, pathFolder, pathParent);
                }
            }
        }
        missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static PathBinding inflate(@NonNull LayoutInflater inflater) {
        // The one-argument form creates a detached tree with no parent. The root's layout
        // parameters from the layout are therefore not applied by any container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PathBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.path, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
