/*
 * Binding for a layout consisting of a single RecyclerView. There are no children to look up, so
 * bind only checks and casts the root it is given.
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

public final class IpListBinding implements ViewBinding {
    @NonNull
    private final RecyclerView root;

    /**
     * Same object as root; getRoot() and ipListView are interchangeable.
     */
    @NonNull
    public final RecyclerView ipListView;

    private IpListBinding(@NonNull RecyclerView rootView, @NonNull RecyclerView ipListView) {
        this.root = rootView;
        this.ipListView = ipListView;
    }

    @Override
    @NonNull
    public RecyclerView getRoot() {
        return root;
    }

    @NonNull
    public static IpListBinding bind(@NonNull View rootView) {
        // @NonNull is not enforced at runtime. This check turns a null argument into an immediate
        // NullPointerException with the message rootView.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // A root that is not a RecyclerView throws ClassCastException here. There is no missing-id
        // path because nothing is searched.
        RecyclerView ipListView = (RecyclerView) rootView;

        return new IpListBinding((RecyclerView) rootView, ipListView);
    }

    @NonNull
    public static IpListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static IpListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(AppResources.Layout2.ip_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
