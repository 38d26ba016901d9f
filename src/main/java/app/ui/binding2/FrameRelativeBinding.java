/*
 * Binds the frame_relative layout, whose RelativeLayout root holds a FrameLayout, an inner
 * RelativeLayout, a plain View and a nested composite layout; the nested part is wrapped in its
 * own CompositeLayoutBinding so its children are reached through aLayout. Each inflate overload
 * builds the view tree and hands it to bind, which either returns a full instance or throws.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.pad.v2.R;

public final class FrameRelativeBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Holds the binding built from the composite_layout child, not the raw child view.
     */
    @NonNull
    public final CompositeLayoutBinding aLayout;

    @NonNull
    public final View view;

    @NonNull
    public final RelativeLayout container;

    @NonNull
    public final FrameLayout frame;

    private FrameRelativeBinding(@NonNull RelativeLayout rootView,
                                @NonNull CompositeLayoutBinding aLayout, @NonNull View view,
                                @NonNull RelativeLayout container, @NonNull FrameLayout frame) {
        this.rootView = rootView;
        this.aLayout = aLayout;
        this.view = view;
        this.container = container;
        this.frame = frame;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FrameRelativeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FrameRelativeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates detached; the root joins parent only through addView below when attachToParent
        // is true, which needs a non-null parent.
        View root = inflater.inflate(R.layout.frame_relative, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FrameRelativeBinding bind(@NonNull View rootView) {
        // Any missing child view breaks out to the exception below.
        int id;
        // id is set before each lookup, so when a break exits the block it names the first missing
        // child in the order frame, container, view, composite_layout.
        missingId: {
            id = R.id.frame;
            FrameLayout frame = ViewBindings.findChildViewById(rootView, id);
            if (frame == null) {
                break missingId;
            }

            id = R.id.container;
            RelativeLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = R.id.view;
            View view = ViewBindings.findChildViewById(rootView, id);
            if (view == null) {
                break missingId;
            }

            id = R.id.composite_layout;
            View aLayout = ViewBindings.findChildViewById(rootView, id);
            if (aLayout == null) {
                break missingId;
            }
            // The nested binding is built only after composite_layout is found, so a null view
            // never reaches CompositeLayoutBinding.bind.
            CompositeLayoutBinding binding_aLayout = CompositeLayoutBinding.bind(aLayout);

            return new FrameRelativeBinding((RelativeLayout) rootView, binding_aLayout, view,
                    container, frame);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
