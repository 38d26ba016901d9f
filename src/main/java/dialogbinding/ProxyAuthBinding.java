package dialogbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.textfield.TextInputLayout;

import com.galsario.remote.pad.v2.R;

/**
 * Binds R.layout.proxy_auth: the user name and password fields of the proxy sign-in dialog.
 */
public final class ProxyAuthBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextInputLayout passwordInput;

    @NonNull
    public final TextInputLayout userInput;

    private ProxyAuthBinding(@NonNull LinearLayout rootView, @NonNull TextInputLayout passwordInput,
                @NonNull TextInputLayout userInput) {
        this.rootView = rootView;
        this.passwordInput = passwordInput;
        this.userInput = userInput;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ProxyAuthBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.password_input;
            TextInputLayout passwordInput = ViewBindings.findChildViewById(rootView, id);
            if (passwordInput == null) {
                break missingId;
            }

            id = R.id.user_input;
            TextInputLayout userInput = ViewBindings.findChildViewById(rootView, id);
            if (userInput == null) {
                break missingId;
            }

            return new ProxyAuthBinding((LinearLayout) rootView, passwordInput, userInput);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ProxyAuthBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ProxyAuthBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.proxy_auth, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
