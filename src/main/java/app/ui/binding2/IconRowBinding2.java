/*
 * Binds the icon row layout. inflate creates the tree and bind looks up the one required image
 * view by id. container is simply the root cast to LinearLayout, so container and getRoot() return
 * the same object. An absent icon ends in a NullPointerException naming its id.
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

public final class IconRowBinding2 implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final LinearLayout container;

    @NonNull
    public final ImageView icon;

    /**
     * The parameter order is root, icon, container, which differs from the field order. The call
     * in bind must keep to this order, because swapping the two LinearLayout-typed slots would
     * still compile.
     */
    private IconRowBinding2(@NonNull LinearLayout root, @NonNull ImageView icon,
            @NonNull LinearLayout container) {
        this.root = root;
        this.container = container;
        this.icon = icon;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static IconRowBinding2 inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static IconRowBinding2 inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so the root is returned for bind. If attachToParent is true,
        // parent must be non-null.
        View root = inflater.inflate(R.layout.icon_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static IconRowBinding2 bind(@NonNull View rootView) {
        // Leaves the block with the id of the first view that is missing.
        int id;
        missingId: {
            id = R.id.icon_row_icon;
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            // This is not a lookup, so it cannot fail the id check. It throws ClassCastException
            // if the root is not a LinearLayout.
            LinearLayout container = (LinearLayout) rootView;

            return new IconRowBinding2((LinearLayout) rootView, icon, container);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
