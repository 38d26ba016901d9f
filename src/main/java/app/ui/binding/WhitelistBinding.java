/*
 * Binds the whitelist layout: a LinearLayout root holding a text input layout and an instruction
 * text view. inflate creates the tree and passes its root to bind, which finds both children by id
 * and stores them in final fields. A missing child ends bind with a NullPointerException naming
 * its id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.galsario.remote.R;

public final class WhitelistBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Found under the id edittext although the field is named inputLayout, so a missing-view
     * message for this field names edittext.
     */
    @NonNull
    public final TextInputLayout inputLayout;

    @NonNull
    public final TextView whitelistInstruction;

    private WhitelistBinding(@NonNull LinearLayout rootView,
            @NonNull TextInputLayout edittext, @NonNull TextView whitelistInstruction) {
        this.rootView = rootView;
        this.inputLayout = edittext;
        this.whitelistInstruction = whitelistInstruction;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static WhitelistBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing required view.
        int id;
        // Each search stores its id first, so a break leaves id holding the first absent one. If
        // edittext is missing, whitelist_instruction is never searched.
        missingId: {
            id = R.id.edittext;
            TextInputLayout inputLayout = ViewBindings.findChildViewById(rootView, id);
            if (inputLayout == null) {
                break missingId;
            }

            id = R.id.whitelist_instruction;
            TextView whitelistInstruction = ViewBindings.findChildViewById(rootView, id);
            if (whitelistInstruction == null) {
                break missingId;
            }

            // Cast to LinearLayout after both lookups succeed. Another root class throws
            // ClassCastException here.
            return new WhitelistBinding((LinearLayout) rootView, inputLayout, whitelistInstruction);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static WhitelistBinding inflate(@NonNull LayoutInflater inflater) {
        // The one-argument form inflates without a parent, so the root is not attached and gets no
        // container-derived layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WhitelistBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent only sets the root's layout params here. Attachment is the explicit addView
        // below, which requires a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.whitelist, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
