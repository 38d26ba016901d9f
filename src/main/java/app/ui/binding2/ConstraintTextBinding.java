/*
 * Holds typed references to the constraint_text layout: a ConstraintLayout root with two text
 * views looked up by id. bind searches name_text and then value_text, casts the root, and throws a
 * NullPointerException naming the first id it cannot find. Here the three-argument inflate is
 * called inflateWithParent; it inflates the layout detached, optionally adds it to the parent, and
 * binds it.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.pad.v2.R;

public final class ConstraintTextBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    @NonNull
    public final TextView nameText;

    @NonNull
    public final TextView valueText;

    private ConstraintTextBinding(
            @NonNull ConstraintLayout root,
            @NonNull TextView nameText,
            @NonNull TextView valueText) {
        this.root = root;
        this.nameText = nameText;
        this.valueText = valueText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static ConstraintTextBinding bind(@NonNull View rootView) {
        // Holds the id being searched, so the code after the block can name the missing view.
        int id;
        missingId:
        {
            // If name_text is missing, value_text is never searched and the message ends in
            // id/name_text.
            id = R.id.name_text;
            TextView nameText = ViewBindings.findChildViewById(rootView, id);
            if (nameText == null) {
                break missingId;
            }

            id = R.id.value_text;
            TextView valueText = ViewBindings.findChildViewById(rootView, id);
            if (valueText == null) {
                break missingId;
            }

            // The cast runs only after both lookups succeed, so a root that is not a
            // ConstraintLayout throws ClassCastException here.
            return new ConstraintTextBinding((ConstraintLayout) rootView, nameText, valueText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ConstraintTextBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent and no attach, so the result is a detached root.
        return inflateWithParent(inflater, null, false);
    }

    @NonNull
    public static ConstraintTextBinding inflateWithParent(@NonNull LayoutInflater inflater,
                                                @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is false here; when attachToParent is true the view is added below, so parent
        // must then be non-null.
        View root = inflater.inflate(R.layout.constraint_text, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
