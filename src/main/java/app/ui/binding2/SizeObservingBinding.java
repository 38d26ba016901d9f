/*
 * Binds the size-observing layout. inflate builds the tree, and bind first takes container
 * directly from the root, then resolves four image views and a footer by id in order. The root
 * type is SizeObserverableLinearLayout, so container, root and getRoot() are one object. Any
 * absent child stops bind at that child and throws a NullPointerException naming its id, so a
 * partial binding is never built.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;

import com.galsario.remote.session.SizeObserverableLinearLayout;

public final class SizeObservingBinding implements ViewBinding {
    @NonNull
    private final SizeObserverableLinearLayout root;

    @NonNull
    public final SizeObserverableLinearLayout container;

    @NonNull
    public final ImageView imageC;

    @NonNull
    public final ImageView imageD;

    @NonNull
    public final ImageView imageE;

    @NonNull
    public final ImageView imageF;

    /**
     * Looked up as a LinearLayout. A view with this id of another type throws ClassCastException
     * on assignment.
     */
    @NonNull
    public final LinearLayout footer;

    /**
     * Seven arguments are passed by position, four of them ImageView. Swapping two image arguments
     * still compiles, so the call in bind must match this order.
     */
    private SizeObservingBinding(@NonNull SizeObserverableLinearLayout root,
            @NonNull SizeObserverableLinearLayout container, @NonNull ImageView imageC,
            @NonNull ImageView imageD, @NonNull ImageView imageE, @NonNull ImageView imageF,
            @NonNull LinearLayout footer) {
        this.root = root;
        this.container = container;
        this.imageC = imageC;
        this.imageD = imageD;
        this.imageE = imageE;
        this.imageF = imageF;
        this.footer = footer;
    }

    @Override
    @NonNull
    public SizeObserverableLinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static SizeObservingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SizeObservingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so bind receives the inflated root. Attaching is done below,
        // and it requires parent to be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.size_observing, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SizeObservingBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first view that is missing.
        int id;
        missingId: {
            // This cast runs before any id is assigned. It can throw ClassCastException but cannot
            // reach a break, so id is always set whenever the block is left by break.
            SizeObserverableLinearLayout container = (SizeObserverableLinearLayout) rootView;

            // Images are checked c, d, e, f, then the footer. If image_d and footer are both
            // absent, the message names size_observing_image_d.
            id = R.id.size_observing_image_c;
            ImageView imageC = ViewBindings.findChildViewById(rootView, id);
            if (imageC == null) {
                break missingId;
            }

            id = R.id.size_observing_image_d;
            ImageView imageD = ViewBindings.findChildViewById(rootView, id);
            if (imageD == null) {
                break missingId;
            }

            id = R.id.size_observing_image_e;
            ImageView imageE = ViewBindings.findChildViewById(rootView, id);
            if (imageE == null) {
                break missingId;
            }

            id = R.id.size_observing_image_f;
            ImageView imageF = ViewBindings.findChildViewById(rootView, id);
            if (imageF == null) {
                break missingId;
            }

            id = R.id.size_observing_footer;
            LinearLayout footer = ViewBindings.findChildViewById(rootView, id);
            if (footer == null) {
                break missingId;
            }

            // rootView is cast again and passed alongside container, so both fields hold the same
            // object.
            return new SizeObservingBinding((SizeObserverableLinearLayout) rootView, container,
                    imageC, imageD, imageE, imageF, footer);
        }
        // Reached only by a break, with id holding the id of the lookup that failed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
