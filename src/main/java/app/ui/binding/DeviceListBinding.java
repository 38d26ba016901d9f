/*
 * Binds a layout whose LinearLayout root holds an app bar, a toolbar, a RecyclerView, a
 * SwipeRefreshLayout and an included empty-state section. That section is not stored as a raw
 * view: bind finds its root and passes it to EmptyStateBinding.bind, so callers reach its children
 * through the nested binding. Three fields are named differently from their ids: appBar comes from
 * app_bar_layout, toolbar from head_toolbar and swipeRefresh from swipe_refresh_layout.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.galsario.remote.AppResources;

public final class DeviceListBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final AppBarLayout appBar;

    /**
     * Nested binding for the view with id empty. It is built inside bind before the toolbar, list
     * and refresh views are looked up.
     */
    @NonNull
    public final EmptyStateBinding empty;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final RecyclerView rvList;

    @NonNull
    public final SwipeRefreshLayout swipeRefresh;

    private DeviceListBinding(@NonNull LinearLayout rootView, @NonNull AppBarLayout appBarLayout,
            @NonNull EmptyStateBinding empty, @NonNull Toolbar headToolbar,
            @NonNull RecyclerView rvList, @NonNull SwipeRefreshLayout swipeRefreshLayout) {
        this.root = rootView;
        this.appBar = appBarLayout;
        this.empty = empty;
        this.toolbar = headToolbar;
        this.rvList = rvList;
        this.swipeRefresh = swipeRefreshLayout;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static DeviceListBinding bind(@NonNull View rootView) {
        // A missing required view leaves the block with its id set for the error below.
        int id;
        missingId: {
            id = AppResources.Id.app_bar_layout;
            AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
            if (appBar == null) {
                break missingId;
            }

            id = AppResources.Id.empty;
            // Only the included root is located here. Its own children are resolved by
            // EmptyStateBinding.bind on the next line. Any exception that call raises propagates
            // from here, before head_toolbar is checked.
            View empty = ViewBindings.findChildViewById(rootView, id);
            if (empty == null) {
                break missingId;
            }
            EmptyStateBinding binding_empty = EmptyStateBinding.bind(empty);

            id = AppResources.Id.head_toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = AppResources.Id.rv_list;
            RecyclerView rvList = ViewBindings.findChildViewById(rootView, id);
            if (rvList == null) {
                break missingId;
            }

            id = AppResources.Id.swipe_refresh_layout;
            SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
            if (swipeRefresh == null) {
                break missingId;
            }

            // The LinearLayout cast comes after all five lookups and the nested bind have
            // succeeded.
            return new DeviceListBinding((LinearLayout) rootView, appBar, binding_empty, toolbar,
                    rvList, swipeRefresh);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static DeviceListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DeviceListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is used only for layout params. false keeps the inflated root as the value
        // passed to bind, and attaching happens separately below.
        View root = inflater.inflate(AppResources.Layout2.device_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
