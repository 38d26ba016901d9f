/*
 * Wraps the close_bar layout, whose root is a FrameLayout, and holds typed references to its close
 * button and content area. You can inflate the layout and bind the new root, or bind a view that
 * is already inflated. Both paths end in bind, which looks up each required child and throws if
 * one is absent.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources4.R;

public final class CloseBarBinding implements ViewBinding {
    /**
     * This is the view passed to bind, cast to FrameLayout, and getRoot returns it so callers can
     * place it in a hierarchy.
     */
    @NonNull
    private final FrameLayout rootLayout;

    @NonNull
    public final ImageButton closeButton;

    @NonNull
    public final RelativeLayout contentLayout;

    private CloseBarBinding(@NonNull FrameLayout rootLayout, @NonNull ImageButton closeButton,
            @NonNull RelativeLayout contentLayout) {
        this.rootLayout = rootLayout;
        this.closeButton = closeButton;
        this.contentLayout = contentLayout;
    }

    @Override
    public @NonNull FrameLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static CloseBarBinding bind(@NonNull View view) {
        // id holds the last looked-up view id, reported if that view is missing.
        int id;
        // Each lookup sets id before searching, so a break leaves id naming the view that was not
        // found. For example, if only the close button exists, the message names content_layout.
        missingId: {
            id = R.id.close_button;
            ImageButton closeButton = ViewBindings.findChildViewById(view, id);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.content_layout;
            RelativeLayout contentLayout = ViewBindings.findChildViewById(view, id);
            if (contentLayout == null) {
                break missingId;
            }

            return new CloseBarBinding((FrameLayout) view, closeButton, contentLayout);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static CloseBarBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CloseBarBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach set to false lets parent supply layout parameters and returns the
        // inflated root rather than parent. Attaching is done by hand afterwards, which needs a
        // non-null parent.
        View root = inflater.inflate(R.layout.close_bar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
