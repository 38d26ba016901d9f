package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.pad.v2.R;

/**
 * Binds R.layout.input_psc_dialog: the personal security code field and the fingerprint option.
 */
public final class InputPscDialogBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView fingerprintOption;

    @NonNull
    public final EditText pscInput;

    private InputPscDialogBinding(@NonNull LinearLayout rootView, @NonNull TextView
                fingerprintOption, @NonNull EditText pscInput) {
        this.rootView = rootView;
        this.fingerprintOption = fingerprintOption;
        this.pscInput = pscInput;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static InputPscDialogBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.fingerprint_option;
            TextView fingerprintOption = ViewBindings.findChildViewById(rootView, id);
            if (fingerprintOption == null) {
                break missingId;
            }

            id = R.id.psc_input;
            EditText pscInput = ViewBindings.findChildViewById(rootView, id);
            if (pscInput == null) {
                break missingId;
            }

            return new InputPscDialogBinding((LinearLayout) rootView, fingerprintOption, pscInput);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static InputPscDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static InputPscDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.input_psc_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
