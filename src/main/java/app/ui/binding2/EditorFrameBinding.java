/*
 * Binds the editor_frame layout, a FrameLayout that contains an included toolbar plus a divider,
 * an icon and a RelativeLayout panel. The toolbar is not kept as a plain view: bind hands it to
 * EditorToolbarBinding.bind, so the frame binding owns a nested binding whose own lookups must
 * also succeed. Either level's failure stops construction with an exception naming the missing id.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources4.R;

public final class EditorFrameBinding implements ViewBinding {
    @NonNull
    private final FrameLayout root;

    @NonNull
    public final EditorToolbarBinding toolbar;

    @NonNull
    public final View divider;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final RelativeLayout panel;

    private EditorFrameBinding(@NonNull FrameLayout root, @NonNull EditorToolbarBinding toolbar,
            @NonNull View divider, @NonNull ImageView icon, @NonNull RelativeLayout panel) {
        this.root = root;
        this.toolbar = toolbar;
        this.divider = divider;
        this.icon = icon;
        this.panel = panel;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return root;
    }

    /**
     * The toolbar is first found as a plain View, and its inner views are resolved immediately
     * after. If one of them is missing, the exception comes from EditorToolbarBinding and names
     * the inner id, for example save_button, rather than any editor_frame id. The divider is kept
     * as a bare View, so any view class with that id is accepted.
     */
    @NonNull
    public static EditorFrameBinding bind(@NonNull View rootView) {
        // A failed lookup leaves id holding the missing view's id for the error below.
        int id;
        missingId: {
            id = R.id.editor_frame_toolbar;
            View toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar != null) {
                EditorToolbarBinding bindtoolbar = EditorToolbarBinding.bind(toolbar);
                id = R.id.editor_frame_divider;
                View divider = ViewBindings.findChildViewById(rootView, id);
                if (divider != null) {
                    id = R.id.editor_frame_icon;
                    ImageView icon = ViewBindings.findChildViewById(rootView, id);
                    if (icon != null) {
                        id = R.id.editor_frame_panel;
                        RelativeLayout panel = ViewBindings.findChildViewById(rootView, id);
                        if (panel != null) {
                            // The toolbar argument is the nested binding, not the raw view; the
                            // raw toolbar view is reachable through toolbar.getRoot().
                            return new EditorFrameBinding((FrameLayout) rootView, bindtoolbar, divider, icon, panel);
                        }
                        break missingId;
                    }
                    break missingId;
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static EditorFrameBinding inflate(@NonNull LayoutInflater inflater) {
        return inflateAttached(inflater, null, false);
    }

    @NonNull
    public static EditorFrameBinding inflateAttached(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent may be null only when attachToParent is false; otherwise addView below
        // dereferences it.
        View root = inflater.inflate(R.layout.editor_frame, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
