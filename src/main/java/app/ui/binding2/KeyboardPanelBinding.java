/*
 * Holds typed references into a keyboard panel under a LinearLayout root. The panel has a title,
 * twelve key icons, a footer icon, a bottom LinearLayout and a ScrollPanel. bind resolves the
 * children one id at a time, casts the root partway through, and stores the root twice, as
 * rootLayout and as footerLayout. If any required child is missing, the labeled block is left
 * early and a NullPointerException names the absent resource. Both inflate overloads load
 * keyboard_panel and pass its root through bind, so every instance has passed the same checks.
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

import com.galsario.remote.session.ScrollPanel;

public final class KeyboardPanelBinding implements ViewBinding {
    /**
     * This is the same object as footerLayout, since bind passes the root view for both.
     */
    @NonNull
    private final LinearLayout rootLayout;

    @NonNull
    public final LinearLayout bottomLayout;

    /**
     * This is not found by id: bind stores the root LinearLayout here. Changing its children or
     * layout parameters therefore affects the whole panel.
     */
    @NonNull
    public final LinearLayout footerLayout;

    @NonNull
    public final ImageView footerIcon;

    @NonNull
    public final ImageView keyIcon1;

    @NonNull
    public final ImageView keyIcon2;

    @NonNull
    public final ImageView keyIcon3;

    @NonNull
    public final ImageView keyIcon4;

    @NonNull
    public final ImageView keyIcon5;

    @NonNull
    public final ImageView keyIcon6;

    @NonNull
    public final ImageView keyIcon7;

    @NonNull
    public final ImageView keyIcon8;

    @NonNull
    public final ImageView keyIcon9;

    @NonNull
    public final ImageView keyIcon10;

    @NonNull
    public final ImageView keyIcon11;

    @NonNull
    public final ImageView keyIcon12;

    /**
     * findChildViewById is generic and its result is cast to the declared type at assignment. A
     * view of another class under scroll_panel therefore throws ClassCastException rather than
     * returning null.
     */
    @NonNull
    public final ScrollPanel scrollPanel;

    @NonNull
    public final TextView titleText;

    /**
     * Parameters follow bind's lookup order rather than the order the fields are declared in.
     * footerLayout receives the same object as rootLayout.
     */
    private KeyboardPanelBinding(@NonNull LinearLayout rootLayout, @NonNull TextView titleText,
            @NonNull ImageView keyIcon1, @NonNull ImageView keyIcon2,
            @NonNull ImageView keyIcon3, @NonNull ImageView keyIcon4,
            @NonNull ImageView keyIcon5, @NonNull ImageView keyIcon6,
            @NonNull ImageView keyIcon7, @NonNull ImageView keyIcon8,
            @NonNull ImageView keyIcon9, @NonNull ImageView keyIcon10,
            @NonNull ImageView keyIcon11, @NonNull ImageView keyIcon12,
            @NonNull LinearLayout footerLayout, @NonNull ImageView footerIcon,
            @NonNull LinearLayout bottomLayout, @NonNull ScrollPanel scrollPanel) {
        this.rootLayout = rootLayout;
        this.titleText = titleText;
        this.keyIcon1 = keyIcon1;
        this.keyIcon2 = keyIcon2;
        this.keyIcon3 = keyIcon3;
        this.keyIcon4 = keyIcon4;
        this.keyIcon5 = keyIcon5;
        this.keyIcon6 = keyIcon6;
        this.keyIcon7 = keyIcon7;
        this.keyIcon8 = keyIcon8;
        this.keyIcon9 = keyIcon9;
        this.keyIcon10 = keyIcon10;
        this.keyIcon11 = keyIcon11;
        this.keyIcon12 = keyIcon12;
        this.footerLayout = footerLayout;
        this.footerIcon = footerIcon;
        this.bottomLayout = bottomLayout;
        this.scrollPanel = scrollPanel;
    }

    @Override
    public @NonNull LinearLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static KeyboardPanelBinding bind(@NonNull View view) {
        // id holds the last looked-up view id, reported if that view is missing.
        int id;
        missingId: {
            // The title is found through the panel_title id. The lookups then go from key_icon1 to
            // key_icon12.
            id = R.id.panel_title;
            TextView titleText = ViewBindings.findChildViewById(view, id);
            if (titleText == null) {
                break missingId;
            }

            // The twelve key lookups run in sequence. A layout missing both key_icon7 and
            // key_icon9 reports key_icon7, the first absent one in this order.
            id = R.id.key_icon1;
            ImageView keyIcon1 = ViewBindings.findChildViewById(view, id);
            if (keyIcon1 == null) {
                break missingId;
            }

            id = R.id.key_icon2;
            ImageView keyIcon2 = ViewBindings.findChildViewById(view, id);
            if (keyIcon2 == null) {
                break missingId;
            }

            id = R.id.key_icon3;
            ImageView keyIcon3 = ViewBindings.findChildViewById(view, id);
            if (keyIcon3 == null) {
                break missingId;
            }

            id = R.id.key_icon4;
            ImageView keyIcon4 = ViewBindings.findChildViewById(view, id);
            if (keyIcon4 == null) {
                break missingId;
            }

            id = R.id.key_icon5;
            ImageView keyIcon5 = ViewBindings.findChildViewById(view, id);
            if (keyIcon5 == null) {
                break missingId;
            }

            id = R.id.key_icon6;
            ImageView keyIcon6 = ViewBindings.findChildViewById(view, id);
            if (keyIcon6 == null) {
                break missingId;
            }

            id = R.id.key_icon7;
            ImageView keyIcon7 = ViewBindings.findChildViewById(view, id);
            if (keyIcon7 == null) {
                break missingId;
            }

            id = R.id.key_icon8;
            ImageView keyIcon8 = ViewBindings.findChildViewById(view, id);
            if (keyIcon8 == null) {
                break missingId;
            }

            id = R.id.key_icon9;
            ImageView keyIcon9 = ViewBindings.findChildViewById(view, id);
            if (keyIcon9 == null) {
                break missingId;
            }

            id = R.id.key_icon10;
            ImageView keyIcon10 = ViewBindings.findChildViewById(view, id);
            if (keyIcon10 == null) {
                break missingId;
            }

            id = R.id.key_icon11;
            ImageView keyIcon11 = ViewBindings.findChildViewById(view, id);
            if (keyIcon11 == null) {
                break missingId;
            }

            id = R.id.key_icon12;
            ImageView keyIcon12 = ViewBindings.findChildViewById(view, id);
            if (keyIcon12 == null) {
                break missingId;
            }

            // The root cast comes after the title and key icons. A missing one of those is
            // reported as a NullPointerException before a non-LinearLayout root could raise
            // ClassCastException.
            LinearLayout rootLayout = (LinearLayout) view;

            // The footer icon, bottom layout and scroll panel are checked last, in that order,
            // after the root cast has succeeded.
            id = R.id.footer_icon;
            ImageView footerIcon = ViewBindings.findChildViewById(view, id);
            if (footerIcon == null) {
                break missingId;
            }

            id = R.id.bottom_layout;
            LinearLayout bottomLayout = ViewBindings.findChildViewById(view, id);
            if (bottomLayout == null) {
                break missingId;
            }

            id = R.id.scroll_panel;
            ScrollPanel scrollPanel = ViewBindings.findChildViewById(view, id);
            if (scrollPanel == null) {
                break missingId;
            }

            // rootLayout is passed twice, filling both the root slot and the footerLayout slot.
            return new KeyboardPanelBinding(rootLayout, titleText, keyIcon1, keyIcon2, keyIcon3,
                    keyIcon4, keyIcon5, keyIcon6, keyIcon7, keyIcon8, keyIcon9, keyIcon10, keyIcon11,
                    keyIcon12, rootLayout, footerIcon, bottomLayout, scrollPanel);
        }
        // This is reached only via break. id still holds the lookup that failed, and
        // getResourceName renders it in package:type/name form.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static KeyboardPanelBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent or attaching, so the panel gets no layout parameters from a
        // container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static KeyboardPanelBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach set to false returns the keyboard_panel root itself, which bind
        // needs to cast to LinearLayout. Attaching afterwards requires a non-null parent when
        // attachToParent is true.
        View root = inflater.inflate(R.layout.keyboard_panel, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
