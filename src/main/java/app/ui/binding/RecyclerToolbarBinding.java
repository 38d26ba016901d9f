/*
 * Binds a layout holding a RecyclerView and a Toolbar under a LinearLayout root, giving callers
 * typed fields for both. inflate creates the tree from its layout resource and hands the root to
 * bind. bind looks up the recyclerview id first and the toolbar id second, and throws a
 * NullPointerException naming whichever is missing first.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

public final class RecyclerToolbarBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final Toolbar toolbar;

    private RecyclerToolbarBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView recyclerview,
                                   @NonNull Toolbar toolbar) {
        this.root = rootView;
        this.recyclerView = recyclerview;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static RecyclerToolbarBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RecyclerToolbarBinding inflate(@NonNull LayoutInflater inflater,
                                                        @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is used only for the root's layout params; attaching is done by hand below,
        // so a true attachToParent needs a non-null parent.
        View root = inflater.inflate(AppResources.Layout2.recyclerToolbar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RecyclerToolbarBinding bind(@NonNull View rootView) {
        // id is kept outside the labeled block so that after a break it still holds the failing
        // id.
        int id;
        missingId: {
            id = AppResources.Id.recyclerview;
            // If the recyclerview id is absent, the toolbar is never looked up and only the
            // recyclerview resource is reported.
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = AppResources.Id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // Reached only when both views were found; the cast throws ClassCastException if the
            // layout root is not a LinearLayout.
            return new RecyclerToolbarBinding((LinearLayout) rootView, recyclerView, toolbar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
