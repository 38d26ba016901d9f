/*
 * Binds the nested_linear layout, a LinearLayout root holding an inner LinearLayout found under
 * inline_layout and exposed as arrayInline. Both inflate overloads funnel into bind, which returns
 * an instance only when that child is present and otherwise throws with the child's resource name.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.pad.v2.R;

public final class NestedLinearBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout arrayInline;

    private NestedLinearBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout arrayInline) {
        this.rootView = rootView;
        this.arrayInline = arrayInline;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static NestedLinearBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent supplies layout parameters to the inflater; the root is attached only when
     * attachToParent is true, which then requires a non-null parent.
     */
    @NonNull
    public static NestedLinearBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.nested_linear, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NestedLinearBinding bind(@NonNull View rootView) {
        // Any missing child view breaks out to the exception below.
        int id;
        // A break leaves id set to R.id.inline_layout, the only ID checked, so the message always
        // names it.
        missingId: {

            id = R.id.inline_layout;
            LinearLayout arrayInline = ViewBindings.findChildViewById(rootView, id);
            if (arrayInline == null) {
                break missingId;
            }

            // The cast requires a LinearLayout root; another root type throws ClassCastException
            // even when the child was found.
            return new NestedLinearBinding((LinearLayout) rootView, arrayInline);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
