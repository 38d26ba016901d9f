/*
 * Holds typed references to the linear_image layout: a LinearLayout root with a left and a right
 * image view. bind finds left_icon and then right_icon, and throws a NullPointerException naming
 * the first one missing. WhiteboardCanvasBinding also calls bind on the view with id icon_panel,
 * so that view must contain both icons.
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

import com.galsario.remote.pad.v2.R;

public final class LinearImageBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final ImageView leftIcon;

    @NonNull
    public final ImageView rightIcon;

    private LinearImageBinding(
            @NonNull LinearLayout root,
            @NonNull ImageView leftIcon,
            @NonNull ImageView rightIcon) {
        this.root = root;
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static LinearImageBinding bind(@NonNull View rootView) {
        // Set before each lookup so that after a break it names the id that failed.
        int id;
        missingId:
        {
            // left_icon is searched first; if it is missing, right_icon is not searched and the
            // message ends in id/left_icon.
            id = R.id.left_icon;
            ImageView leftIcon = ViewBindings.findChildViewById(rootView, id);
            if (leftIcon == null) {
                break missingId;
            }

            id = R.id.right_icon;
            ImageView rightIcon = ViewBindings.findChildViewById(rootView, id);
            if (rightIcon == null) {
                break missingId;
            }

            // The root is cast only after both icons are found; a root of another type throws
            // ClassCastException here.
            return new LinearImageBinding((LinearLayout) rootView, leftIcon, rightIcon);
        }
        String missingId =
                rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static LinearImageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LinearImageBinding inflate(@NonNull LayoutInflater inflater,
                                             @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached; with attachToParent true, parent must be non-null for the addView
        // call below.
        View root = inflater.inflate(R.layout.linear_image, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
