/*
 * Binds the ssh_activity layout, whose root is an SSHActivityRootView. inflate creates the tree
 * and passes the root to bind. bind finds six child views by id, takes the root itself as
 * terminalRootView, and stores everything in final fields. getRoot and terminalRootView refer to
 * the same object. Required children are searched in order, and the first one absent causes a
 * NullPointerException naming its id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.galsario.remote.R;
import com.galsario.remote.session.ssh.SSHActivityRootView;
import com.galsario.terminal.view.TerminalView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class SshActivityBinding implements ViewBinding {
    @NonNull
    private final SSHActivityRootView rootView;

    @NonNull
    public final View bottomSpaceView;

    @NonNull
    public final RelativeLayout terminalLayout;

    /**
     * Holds the root object itself, the same reference that getRoot returns, not a separately
     * found child.
     */
    @NonNull
    public final SSHActivityRootView terminalRootView;

    @NonNull
    public final ViewPager terminalToolbarViewPager;

    @NonNull
    public final TerminalView terminalView;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final AppBarLayout toolbarLayout;

    private SshActivityBinding(@NonNull SSHActivityRootView rootView,
            @NonNull View bottomSpaceView, @NonNull RelativeLayout terminalLayout,
            @NonNull SSHActivityRootView terminalRootView,
            @NonNull ViewPager terminalToolbarViewPager, @NonNull TerminalView terminalView,
            @NonNull Toolbar toolbar, @NonNull AppBarLayout toolbarLayout) {
        this.rootView = rootView;
        this.bottomSpaceView = bottomSpaceView;
        this.terminalLayout = terminalLayout;
        this.terminalRootView = terminalRootView;
        this.terminalToolbarViewPager = terminalToolbarViewPager;
        this.terminalView = terminalView;
        this.toolbar = toolbar;
        this.toolbarLayout = toolbarLayout;
    }

    @Override
    @NonNull
    public SSHActivityRootView getRoot() {
        return rootView;
    }

    @NonNull
    public static SshActivityBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing required view.
        int id;
        // id is set before each search, so a break leaves it naming the first missing view. For
        // example, if terminal_layout is absent, the message names terminal_layout and the
        // remaining ids are not searched.
        missingId: {
            id = R.id.bottom_space_view;
            View bottomSpaceView = ViewBindings.findChildViewById(rootView, id);
            if (bottomSpaceView == null) {
                break missingId;
            }

            id = R.id.terminal_layout;
            RelativeLayout terminalLayout = ViewBindings.findChildViewById(rootView, id);
            if (terminalLayout == null) {
                break missingId;
            }

            // The root is taken directly instead of looked up, so no id or null check applies to
            // it. This cast comes after the first two lookups. A root of another class therefore
            // throws ClassCastException here, before the later ids are checked.
            SSHActivityRootView terminalRootView = (SSHActivityRootView) rootView;

            id = R.id.terminal_toolbar_view_pager;
            ViewPager terminalToolbarViewPager = ViewBindings.findChildViewById(rootView, id);
            if (terminalToolbarViewPager == null) {
                break missingId;
            }

            id = R.id.terminal_view;
            TerminalView terminalView = ViewBindings.findChildViewById(rootView, id);
            if (terminalView == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.toolbar_layout;
            AppBarLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
            if (toolbarLayout == null) {
                break missingId;
            }

            // The same cast root is passed as both rootView and terminalRootView.
            return new SshActivityBinding((SSHActivityRootView) rootView, bottomSpaceView,
                    terminalLayout, terminalRootView, terminalToolbarViewPager, terminalView,
                    toolbar, toolbarLayout);
        }
        // Produces the package:type/entry name of the missing id for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static SshActivityBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root is not attached and has no container-derived layout
        // params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SshActivityBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is given so the root's layout params match it. Adding to parent is done by
        // addView below only when asked, which needs a non-null parent.
        View root = inflater.inflate(R.layout.ssh_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
