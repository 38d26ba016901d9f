/*
 * Wraps the type_info layout, whose root is a ConstraintLayout that must contain three TextViews
 * with ids title, type and type_value. inflate builds the tree and calls bind, which finds them in
 * that order. bind throws a NullPointerException naming the first missing id, and otherwise passes
 * all three to the private constructor.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

public final class TypeInfoBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView typeText;

    @NonNull
    public final TextView typeValueText;

    /**
     * All three child parameters are TextViews, so swapping arguments at the call in bind would
     * compile and put a view in the wrong field. The order must stay title, type, type value.
     */
    private TypeInfoBinding(@NonNull ConstraintLayout rootView, @NonNull TextView titleText,
            @NonNull TextView typeText, @NonNull TextView typeValueText) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.typeText = typeText;
        this.typeValueText = typeValueText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TypeInfoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TypeInfoBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(AppResources.Layout2.type_info, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TypeInfoBinding bind(@NonNull View rootView) {
        // If title and type are found but type_value is not, id is left at
        // AppResources.Id.type_value when the block breaks, and the throw names that resource.
        int id = AppResources.Id.title;
        missingId: {
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = AppResources.Id.type;
            TextView typeText = ViewBindings.findChildViewById(rootView, id);
            if (typeText == null) {
                break missingId;
            }

            id = AppResources.Id.type_value;
            TextView typeValueText = ViewBindings.findChildViewById(rootView, id);
            if (typeValueText == null) {
                break missingId;
            }

            // Cast only after the three lookups, so a root that is not a ConstraintLayout fails
            // here with a ClassCastException.
            return new TypeInfoBinding((ConstraintLayout) rootView, titleText, typeText, typeValueText);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
