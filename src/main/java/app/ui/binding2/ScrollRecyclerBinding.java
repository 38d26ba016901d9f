/*
 * Holds typed references to the scroll_recycler layout: a NestedScrollView root with two included
 * panels and a RecyclerView. bind casts the root first, then finds header_panel and footer_panel
 * and wraps each one in its own binding through that binding's bind method. It then finds
 * recycler_view. A missing panel or list stops the block, and its id is reported in a
 * NullPointerException. The root and scrollView fields hold the same object.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.pad.v2.R;

public final class ScrollRecyclerBinding implements ViewBinding {
    @NonNull
    private final NestedScrollView root;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final ScrollBinding headerPanel;

    @NonNull
    public final FooterPanelBinding footerPanel;

    /**
     * Same object as root; bind passes the cast root view for both constructor arguments.
     */
    @NonNull
    public final NestedScrollView scrollView;

    private ScrollRecyclerBinding(
            @NonNull NestedScrollView root,
            @NonNull NestedScrollView scrollView,
            @NonNull ScrollBinding headerPanel,
            @NonNull FooterPanelBinding footerPanel,
            @NonNull RecyclerView recyclerView) {
        this.root = root;
        this.scrollView = scrollView;
        this.headerPanel = headerPanel;
        this.footerPanel = footerPanel;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return root;
    }

    @NonNull
    public static ScrollRecyclerBinding bind(@NonNull View rootView) {
        // Cast before any lookup, so a root that is not a NestedScrollView throws
        // ClassCastException before any id is checked.
        final NestedScrollView scrollView = (NestedScrollView) rootView;

        int id;
        missingId:
        {

            // The header view is found by id and then handed to ScrollBinding.bind; the nested
            // binding is built before the footer and the list are searched.
            id = R.id.header_panel;
            ScrollBinding headerPanel;
            View headerPanelView;
            headerPanelView = ViewBindings.findChildViewById(rootView, id);
            if (headerPanelView != null) {
                headerPanel = ScrollBinding.bind(headerPanelView);
            } else {
                break missingId;
            }

            // Same pattern for the footer: a null view breaks out with id set to footer_panel,
            // otherwise FooterPanelBinding.bind wraps it.
            id = R.id.footer_panel;
            FooterPanelBinding footerPanel;
            View footerPanelView;
            footerPanelView = ViewBindings.findChildViewById(rootView, id);
            if (footerPanelView != null) {
                footerPanel = FooterPanelBinding.bind(footerPanelView);
            } else {
                break missingId;
            }

            id = R.id.recycler_view;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            // The cast root is passed twice, filling both root and scrollView.
            return new ScrollRecyclerBinding(scrollView, scrollView, headerPanel, footerPanel, recyclerView);
        }
        String missingId =
                rootView.getResources().getResourceName(id);
        // For example, if header_panel is absent the message ends in id/header_panel and nothing
        // after it is searched.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ScrollRecyclerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ScrollRecyclerBinding inflate(@NonNull LayoutInflater inflater,
                                                @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached; the manual addView below needs parent to be non-null whenever
        // attachToParent is true.
        View root = inflater.inflate(R.layout.scroll_recycler, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
