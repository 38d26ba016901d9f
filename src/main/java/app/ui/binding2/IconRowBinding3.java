/*
 * Binds a row layout under a LinearLayout root to three icons, two labels and a divider view,
 * stored in public typed fields. bind looks up six children by id in a fixed order and fails fast
 * on the first missing one. The factory that takes a parent is named inflateWithParent rather than
 * overloading inflate. Both factories load icon_row3 and hand its root to bind.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources4.R;

public final class IconRowBinding3 implements ViewBinding {
    @NonNull
    private final LinearLayout rootLayout;

    /**
     * This is typed only as View, so any widget class carrying the divider id satisfies bind.
     */
    @NonNull
    public final View divider;

    @NonNull
    public final ImageView iconPrimary;

    @NonNull
    public final ImageView iconSecondary;

    @NonNull
    public final ImageView iconTertiary;

    @NonNull
    public final TextView labelPrimary;

    @NonNull
    public final TextView labelSecondary;

    private IconRowBinding3(@NonNull LinearLayout rootLayout, @NonNull ImageView iconPrimary,
            @NonNull View divider, @NonNull ImageView iconSecondary, @NonNull ImageView iconTertiary,
            @NonNull TextView labelPrimary, @NonNull TextView labelSecondary) {
        this.rootLayout = rootLayout;
        this.iconPrimary = iconPrimary;
        this.divider = divider;
        this.iconSecondary = iconSecondary;
        this.iconTertiary = iconTertiary;
        this.labelPrimary = labelPrimary;
        this.labelSecondary = labelSecondary;
    }

    @Override
    public @NonNull LinearLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static IconRowBinding3 bind(@NonNull View view) {
        // id holds the last looked-up view id, reported if that view is missing.
        int id;
        missingId: {
            // Lookups stop at the first absent child. A layout missing only label_secondary still
            // runs the five earlier searches before throwing.
            id = R.id.icon_primary;
            ImageView iconPrimary = ViewBindings.findChildViewById(view, id);
            if (iconPrimary == null) {
                break missingId;
            }

            id = R.id.divider;
            View divider = ViewBindings.findChildViewById(view, id);
            if (divider == null) {
                break missingId;
            }

            // iconSecondary is resolved through the id named icon, so that id, and not one
            // matching the field name, must exist in the layout.
            id = R.id.icon;
            ImageView iconSecondary = ViewBindings.findChildViewById(view, id);
            if (iconSecondary == null) {
                break missingId;
            }

            id = R.id.icon_tertiary;
            ImageView iconTertiary = ViewBindings.findChildViewById(view, id);
            if (iconTertiary == null) {
                break missingId;
            }

            id = R.id.label_primary;
            TextView labelPrimary = ViewBindings.findChildViewById(view, id);
            if (labelPrimary == null) {
                break missingId;
            }

            id = R.id.label_secondary;
            TextView labelSecondary = ViewBindings.findChildViewById(view, id);
            if (labelSecondary == null) {
                break missingId;
            }

            // The cast to LinearLayout runs only after all six children are found. A missing child
            // is therefore reported before a wrong root type would be.
            return new IconRowBinding3((LinearLayout) view, iconPrimary, divider, iconSecondary,
                    iconTertiary, labelPrimary, labelSecondary);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static IconRowBinding3 inflate(@NonNull LayoutInflater inflater) {
        // Passes a null parent and no attach, so the root's layout parameters come only from its
        // own XML and nothing is added to a hierarchy.
        return inflateWithParent(inflater, null, false);
    }

    @NonNull
    public static IconRowBinding3 inflateWithParent(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching is handled by hand after inflation, so bind always receives the icon_row3 root
        // instead of parent. With attachToParent true, parent must be non-null because addView is
        // called on it.
        View root = inflater.inflate(R.layout.icon_row3, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
