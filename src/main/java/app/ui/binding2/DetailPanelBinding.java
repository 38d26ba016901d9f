/*
 * Binds a scrolling layout whose root is a NestedScrollView holding ten required children: six
 * TextViews and four FrameLayouts. bind casts the root first, then looks up the children one id at
 * a time and, if all are present, passes them to the private constructor. The first missing id
 * ends the lookup and is named in a NullPointerException. inflate builds the layout from its
 * resource, attaches it to a parent when asked, and always ends in bind, so every instance holds
 * non-null children.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import resources.AppResourceIds;

public final class DetailPanelBinding implements ViewBinding {

    /**
     * Same object as scrollView; both come from the single root view given to bind.
     */
    @NonNull
    private final NestedScrollView root;

    @NonNull
    public final FrameLayout frameFour;

    @NonNull
    public final FrameLayout frameOne;

    @NonNull
    public final FrameLayout frameThree;

    @NonNull
    public final FrameLayout frameTwo;

    @NonNull
    public final TextView labelFive;

    @NonNull
    public final TextView labelFour;

    @NonNull
    public final TextView labelOne;

    @NonNull
    public final TextView labelSix;

    @NonNull
    public final TextView labelThree;

    @NonNull
    public final TextView labelTwo;

    @NonNull
    public final NestedScrollView scrollView;

    /**
     * Parameters come in lookup order, roughly label and frame pairs, while fields are declared
     * alphabetically. The assignments match by name, so either order can change without affecting
     * the other.
     */
    private DetailPanelBinding(@NonNull NestedScrollView rootView, @NonNull NestedScrollView scrollView,
        @NonNull TextView labelOne, @NonNull FrameLayout frameOne, @NonNull TextView labelTwo,
        @NonNull FrameLayout frameTwo, @NonNull TextView labelThree, @NonNull TextView labelFour,
        @NonNull FrameLayout frameThree, @NonNull TextView labelFive,
        @NonNull FrameLayout frameFour, @NonNull TextView labelSix) {
        this.root = rootView;
        this.frameFour = frameFour;
        this.frameOne = frameOne;
        this.frameThree = frameThree;
        this.frameTwo = frameTwo;
        this.labelFive = labelFive;
        this.labelFour = labelFour;
        this.labelOne = labelOne;
        this.labelSix = labelSix;
        this.labelThree = labelThree;
        this.labelTwo = labelTwo;
        this.scrollView = scrollView;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return root;
    }

    @NonNull
    public static DetailPanelBinding bind(@NonNull View view) {
        // The cast runs before any lookup, so a root of another type fails with ClassCastException
        // rather than the missing-view error.
        NestedScrollView scrollView = (NestedScrollView) view;
        int id;
        missingId: {
            // Lookups run in the order E4, F4, X4, Y4, p5, s5, t5, u5, v5, J5. If several are
            // missing, only the first in that order is reported.
            id = AppResourceIds.id.E4;
            TextView labelOne = ViewBindings.findChildViewById(view, id);
            if (labelOne == null) {
                break missingId;
            }

            id = AppResourceIds.id.F4;
            FrameLayout frameOne = ViewBindings.findChildViewById(view, id);
            if (frameOne == null) {
                break missingId;
            }

            id = AppResourceIds.id.X4;
            TextView labelTwo = ViewBindings.findChildViewById(view, id);
            if (labelTwo == null) {
                break missingId;
            }

            id = AppResourceIds.id.Y4;
            FrameLayout frameTwo = ViewBindings.findChildViewById(view, id);
            if (frameTwo == null) {
                break missingId;
            }

            id = AppResourceIds.id.p5;
            TextView labelThree = ViewBindings.findChildViewById(view, id);
            if (labelThree == null) {
                break missingId;
            }

            id = AppResourceIds.id.s5;
            TextView labelFour = ViewBindings.findChildViewById(view, id);
            if (labelFour == null) {
                break missingId;
            }

            id = AppResourceIds.id.t5;
            FrameLayout frameThree = ViewBindings.findChildViewById(view, id);
            if (frameThree == null) {
                break missingId;
            }

            id = AppResourceIds.id.u5;
            TextView labelFive = ViewBindings.findChildViewById(view, id);
            if (labelFive == null) {
                break missingId;
            }

            id = AppResourceIds.id.v5;
            FrameLayout frameFour = ViewBindings.findChildViewById(view, id);
            if (frameFour == null) {
                break missingId;
            }

            id = AppResourceIds.id.J5;
            TextView labelSix = ViewBindings.findChildViewById(view, id);
            if (labelSix == null) {
                break missingId;
            }

            // The view is cast again here even though scrollView already holds it, so root and
            // scrollView end up as the same reference.
            return new DetailPanelBinding((NestedScrollView) view, scrollView, labelOne, frameOne,
                labelTwo, frameTwo, labelThree, labelFour, frameThree, labelFive, frameFour,
                labelSix);
        }
        // id still holds the failed lookup's id, because each assignment happens right before its
        // own lookup.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static DetailPanelBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DetailPanelBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is fixed at false, so the parent only supplies layout parameters to the
        // inflated root.
        View root = inflater.inflate(AppResourceIds.layout.T, parent, false);
        // Needs a non-null parent when true. The view is added before bind, so if bind throws the
        // view stays in the parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
