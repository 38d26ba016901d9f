/*
 * Turns the view tree of layout support_extended_dialog_v3 into typed references: a ViewFlipper,
 * three Buttons, and the LinearLayout root, which is exposed both through getRoot and as
 * bottomFlipper. Both inflate overloads end in bind. bind looks the children up in a fixed order
 * and either builds the binding or throws for the first ID it cannot find.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.pad.v2.R;

public final class FlipperBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ViewFlipper topFlipper;

    @NonNull
    public final Button navOne;

    @NonNull
    public final Button navTwo;

    @NonNull
    public final Button navThree;

    @NonNull
    public final LinearLayout bottomFlipper;

    private FlipperBinding(@NonNull final LinearLayout rootView,
            @NonNull final ViewFlipper topFlipper, @NonNull final Button navOne,
            @NonNull final Button navTwo, @NonNull final Button navThree,
            @NonNull final LinearLayout bottomFlipper) {
        this.rootView = rootView;
        this.topFlipper = topFlipper;
        this.navOne = navOne;
        this.navTwo = navTwo;
        this.navThree = navThree;
        this.bottomFlipper = bottomFlipper;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FlipperBinding inflate(@NonNull final LayoutInflater inflater) {
        // No parent is given, so the root is neither attached nor given layout params from a
        // parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FlipperBinding inflate(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent, final boolean attachToParent) {
        // attachToRoot stays false because LayoutInflater would otherwise return the parent, and
        // bind would then search the wrong view. The parent is still used to build the root's
        // layout params.
        final View root = inflater.inflate(R.layout.support_extended_dialog_v3, parent, false);
        // Attaching happens here instead, so a true attachToParent needs a non-null parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FlipperBinding bind(@NonNull final View rootView) {
        // id holds the ID currently being looked up, so the throw below names the view that
        // failed; if nav_two is missing, id is R.id.nav_two.
        int id;
        id = R.id.top_flipper;
        final ViewFlipper topFlipper = ViewBindings.findChildViewById(rootView, id);
        if (topFlipper != null) {
            id = R.id.nav_one;
            final Button navOne = ViewBindings.findChildViewById(rootView, id);
            if (navOne != null) {
                id = R.id.nav_two;
                final Button navTwo = ViewBindings.findChildViewById(rootView, id);
                if (navTwo != null) {
                    id = R.id.nav_three;
                    final Button navThree = ViewBindings.findChildViewById(rootView, id);
                    if (navThree != null) {
                        // The root layout itself also serves as this field.
                        final LinearLayout bottomFlipper = (LinearLayout) rootView;
                        // findChildViewById searches only below the root, so the root cannot be
                        // found by ID and is passed directly. Both casts require the root to be a
                        // LinearLayout.
                        return new FlipperBinding((LinearLayout) rootView, topFlipper, navOne, navTwo,
                                navThree, bottomFlipper);
                    }
                }
            }
        }
        // Only the first missing view in lookup order is reported, because the nested checks stop
        // at the first null.
        final String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
