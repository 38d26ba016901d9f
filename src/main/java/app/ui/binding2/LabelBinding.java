/*
 * Binds a label layout under a LinearLayout root to its single TextView, checking that label_text
 * exists before the object is built.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources4.R;

public final class LabelBinding implements ViewBinding {
    /**
     * This is the inflated or supplied view itself, and getRoot returns it.
     */
    @NonNull
    private final LinearLayout rootLayout;

    @NonNull
    public final TextView labelText;

    private LabelBinding(@NonNull LinearLayout rootLayout, @NonNull TextView labelText) {
        this.rootLayout = rootLayout;
        this.labelText = labelText;
    }

    @Override
    public @NonNull LinearLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static LabelBinding bind(@NonNull View view) {
        // id holds the last looked-up view id, reported if that view is missing.
        int id;
        // With only one lookup, the thrown message can only name label_text.
        missingId: {
            id = R.id.label_text;
            TextView labelText = ViewBindings.findChildViewById(view, id);
            if (labelText == null) {
                break missingId;
            }

            // The cast runs only after the label is found. A root that is not a LinearLayout fails
            // with ClassCastException here.
            return new LabelBinding((LinearLayout) view, labelText);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static LabelBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LabelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attach set to false returns the label root rather than parent. The manual
        // addView then needs parent to be non-null.
        View root = inflater.inflate(R.layout.label, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
