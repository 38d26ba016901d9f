/*
 * Binds the terminal_panel layout, whose root must be an SSHActivityRootView containing a
 * bottom_space_view view, a RelativeLayout, a ViewPager and a TerminalView. inflate builds the
 * tree and calls bind. bind casts the root first, then looks up the four children in that order
 * and throws a NullPointerException naming the first one missing. The root is exposed twice,
 * privately through getRoot and publicly as activityRoot, and both are the same object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.galsario.remote.AppResources;
import com.galsario.remote.session.ssh.SSHActivityRootView;
import com.galsario.terminal.view.TerminalView;

public final class TerminalPanelBinding implements ViewBinding {
    @NonNull
    private final SSHActivityRootView rootView;

    @NonNull
    public final SSHActivityRootView activityRoot;

    /**
     * Declared as plain View, so any view class at bottom_space_view satisfies bind; only its
     * absence makes bind throw.
     */
    @NonNull
    public final View bottomSpace;

    @NonNull
    public final RelativeLayout terminalLayout;

    @NonNull
    public final ViewPager toolbarPager;

    @NonNull
    public final TerminalView terminalView;

    private TerminalPanelBinding(@NonNull SSHActivityRootView rootView,
            @NonNull SSHActivityRootView activityTermuxRootView, @NonNull View bottomSpaceView,
            @NonNull RelativeLayout terminalLayout, @NonNull ViewPager terminalToolbarViewPager,
            @NonNull TerminalView terminalView) {
        this.rootView = rootView;
        this.activityRoot = activityTermuxRootView;
        this.bottomSpace = bottomSpaceView;
        this.terminalLayout = terminalLayout;
        this.toolbarPager = terminalToolbarViewPager;
        this.terminalView = terminalView;
    }

    @Override
    @NonNull
    public SSHActivityRootView getRoot() {
        return rootView;
    }

    @NonNull
    public static TerminalPanelBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TerminalPanelBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the returned view is the SSHActivityRootView root that bind
        // must cast, not parent. Attaching to parent happens next, and parent must then be
        // non-null.
        View root = inflater.inflate(AppResources.Layout2.terminal_panel, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TerminalPanelBinding bind(@NonNull View rootView) {
        // Cast before any lookup, so a root of another type fails with a ClassCastException before
        // a missing child can be reported.
        SSHActivityRootView activityRoot = (SSHActivityRootView) rootView;

        // id follows the lookup in progress. If bottom_space_view and terminal_layout are found
        // but terminal_toolbar_view_pager is not, the break leaves id at
        // AppResources.Id.terminal_toolbar_view_pager and the message names it.
        int id = AppResources.Id.bottom_space_view;
        missingId: {
            View bottomSpace = ViewBindings.findChildViewById(rootView, id);
            if (bottomSpace == null) {
                break missingId;
            }

            id = AppResources.Id.terminal_layout;
            RelativeLayout terminalLayout = ViewBindings.findChildViewById(rootView, id);
            if (terminalLayout == null) {
                break missingId;
            }

            id = AppResources.Id.terminal_toolbar_view_pager;
            ViewPager terminalToolbarViewPager = ViewBindings.findChildViewById(rootView, id);
            if (terminalToolbarViewPager == null) {
                break missingId;
            }

            id = AppResources.Id.terminal_view;
            TerminalView terminalView = ViewBindings.findChildViewById(rootView, id);
            if (terminalView == null) {
                break missingId;
            }

            return new TerminalPanelBinding((SSHActivityRootView) rootView, activityRoot, bottomSpace, terminalLayout, terminalToolbarViewPager, terminalView);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
