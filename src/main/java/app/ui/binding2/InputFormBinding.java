/*
 * Binds the input_form layout, a LinearLayout root with a text input, a label, a checkbox and two
 * text views, exposing each as a final field. bind looks up every child by ID and either returns
 * an instance with all fields set or throws naming the first one it could not find; both inflate
 * overloads end in bind.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.pad.v2.R;

import com.google.android.material.textfield.TextInputEditText;

public final class InputFormBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextInputEditText arrayView;

    @NonNull
    public final CheckBox checkInput;

    @NonNull
    public final TextView footerText;

    @NonNull
    public final TextView hintText;

    @NonNull
    public final TextView labelText;

    /**
     * Parameter order matches the lookup order in bind, not the field order above.
     */
    private InputFormBinding(@NonNull LinearLayout rootView, @NonNull TextInputEditText arrayView,
            @NonNull TextView labelText, @NonNull CheckBox checkInput, @NonNull TextView hintText,
            @NonNull TextView footerText) {
        this.rootView = rootView;
        this.arrayView = arrayView;
        this.labelText = labelText;
        this.checkInput = checkInput;
        this.hintText = hintText;
        this.footerText = footerText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static InputFormBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToParent true requires a non-null parent, because the root is added with
     * parent.addView after inflation rather than by the inflater.
     */
    @NonNull
    public static InputFormBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.input_form, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static InputFormBinding bind(@NonNull View rootView) {
        // Any missing child view breaks out to the exception below.
        int id;
        // The lookup order below decides which ID the message reports when several children are
        // missing; id always holds the one just searched.
        missingId: {
            // The text input is found under password_text and stored as arrayView.
            id = R.id.password_text;
            TextInputEditText arrayView = ViewBindings.findChildViewById(rootView, id);
            if (arrayView == null) {
                break missingId;
            }

            // The label is found under input_label, so the field name labelText differs from its
            // ID.
            id = R.id.input_label;
            TextView labelText = ViewBindings.findChildViewById(rootView, id);
            if (labelText == null) {
                break missingId;
            }

            id = R.id.check_input;
            CheckBox checkInput = ViewBindings.findChildViewById(rootView, id);
            if (checkInput == null) {
                break missingId;
            }

            id = R.id.hint_text;
            TextView hintText = ViewBindings.findChildViewById(rootView, id);
            if (hintText == null) {
                break missingId;
            }

            id = R.id.footer_text;
            TextView footerText = ViewBindings.findChildViewById(rootView, id);
            if (footerText == null) {
                break missingId;
            }

            // The cast requires a LinearLayout root; any other root type throws ClassCastException
            // here after all lookups have passed.
            return new InputFormBinding((LinearLayout) rootView, arrayView, labelText, checkInput,
                    hintText, footerText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
