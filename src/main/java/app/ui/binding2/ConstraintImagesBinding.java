/*
 * Holds typed references to the constraint_images layout: a ConstraintLayout root with eight image
 * views, a label, a nested content ConstraintLayout and two LinearLayout bars. bind resolves these
 * twelve children by id in a fixed order, icons first, and leaves the block at the first missing
 * one. The code after the block turns the last attempted id into its resource name and throws a
 * NullPointerException. The inflate overloads inflate the layout unattached, optionally add it to
 * a parent, and then bind it.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.pad.v2.R;

public final class ConstraintImagesBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    /**
     * Unlike the root, this is a descendant found by the id content, so it is a separate
     * ConstraintLayout nested inside root.
     */
    @NonNull
    public final ConstraintLayout content;

    @NonNull
    public final ImageView icon1;

    @NonNull
    public final ImageView icon2;

    @NonNull
    public final ImageView icon3;

    @NonNull
    public final ImageView icon4;

    @NonNull
    public final ImageView icon5;

    @NonNull
    public final ImageView icon6;

    @NonNull
    public final ImageView icon7;

    @NonNull
    public final ImageView icon8;

    @NonNull
    public final TextView label;

    @NonNull
    public final LinearLayout leftBar;

    @NonNull
    public final LinearLayout rightBar;

    private ConstraintImagesBinding(
            @NonNull ConstraintLayout root,
            @NonNull ImageView icon1,
            @NonNull ImageView icon2,
            @NonNull ImageView icon3,
            @NonNull ImageView icon4,
            @NonNull ImageView icon5,
            @NonNull ImageView icon6,
            @NonNull ImageView icon7,
            @NonNull ImageView icon8,
            @NonNull TextView label,
            @NonNull ConstraintLayout content,
            @NonNull LinearLayout leftBar,
            @NonNull LinearLayout rightBar) {
        this.root = root;
        this.content = content;
        this.icon1 = icon1;
        this.icon2 = icon2;
        this.icon3 = icon3;
        this.icon4 = icon4;
        this.icon5 = icon5;
        this.icon6 = icon6;
        this.icon7 = icon7;
        this.icon8 = icon8;
        this.label = label;
        this.leftBar = leftBar;
        this.rightBar = rightBar;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static ConstraintImagesBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress, so after a break it names the view that was not
        // found.
        int id;
        missingId:
        {
            // Lookups run icon1 to icon8, then label, content, left_bar and right_bar. The first
            // null ends the block, so views after it are never searched.
            id = R.id.icon1;
            ImageView icon1 = ViewBindings.findChildViewById(rootView, id);
            if (icon1 == null) {
                break missingId;
            }

            id = R.id.icon2;
            ImageView icon2 = ViewBindings.findChildViewById(rootView, id);
            if (icon2 == null) {
                break missingId;
            }

            id = R.id.icon3;
            ImageView icon3 = ViewBindings.findChildViewById(rootView, id);
            if (icon3 == null) {
                break missingId;
            }

            id = R.id.icon4;
            ImageView icon4 = ViewBindings.findChildViewById(rootView, id);
            if (icon4 == null) {
                break missingId;
            }

            id = R.id.icon5;
            ImageView icon5 = ViewBindings.findChildViewById(rootView, id);
            if (icon5 == null) {
                break missingId;
            }

            id = R.id.icon6;
            ImageView icon6 = ViewBindings.findChildViewById(rootView, id);
            if (icon6 == null) {
                break missingId;
            }

            id = R.id.icon7;
            ImageView icon7 = ViewBindings.findChildViewById(rootView, id);
            if (icon7 == null) {
                break missingId;
            }

            id = R.id.icon8;
            ImageView icon8 = ViewBindings.findChildViewById(rootView, id);
            if (icon8 == null) {
                break missingId;
            }

            id = R.id.label;
            TextView label = ViewBindings.findChildViewById(rootView, id);
            if (label == null) {
                break missingId;
            }

            // Found as a descendant rather than cast from rootView, so it is never the root
            // itself.
            id = R.id.content;
            ConstraintLayout content = ViewBindings.findChildViewById(rootView, id);
            if (content == null) {
                break missingId;
            }

            id = R.id.left_bar;
            LinearLayout leftBar = ViewBindings.findChildViewById(rootView, id);
            if (leftBar == null) {
                break missingId;
            }

            id = R.id.right_bar;
            LinearLayout rightBar = ViewBindings.findChildViewById(rootView, id);
            if (rightBar == null) {
                break missingId;
            }

            // The root is cast only after all twelve lookups succeed; a root of another type
            // throws ClassCastException here instead of the missing-id exception.
            return new ConstraintImagesBinding((ConstraintLayout) rootView, icon1, icon2, icon3, icon4, icon5, icon6, icon7, icon8, label, content, leftBar, rightBar);
        }
        String missingId =
                rootView.getResources().getResourceName(id);
        // For example, with icon5 absent the block exits after icon4, and the message ends in
        // id/icon5.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ConstraintImagesBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses a null parent and no attach, so the returned root is detached and has no layout
        // params from a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ConstraintImagesBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with attach false; when attachToParent is true the view is added by hand below,
        // which needs parent to be non-null.
        View root = inflater.inflate(R.layout.constraint_images, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
