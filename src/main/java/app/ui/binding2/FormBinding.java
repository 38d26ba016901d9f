/*
 * Holds typed references to eleven child views of the form layout under a RelativeLayout root, so
 * callers reach them as fields instead of looking them up by ID. Either inflate overload expands
 * the layout and passes the new root to bind, which finds each child in turn and builds the
 * instance through the private constructor; a caller may also call bind directly on a root
 * inflated elsewhere. The fields never change once set, and bind either returns a complete
 * instance or throws, so no field is ever null.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.pad.v2.R;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class FormBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final Button actionButton;

    @NonNull
    public final ImageView arrowIcon;

    @NonNull
    public final ImageButton closeButton;

    @NonNull
    public final TextView footerText;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextInputEditText inputText;

    @NonNull
    public final TextInputLayout inputTextLayout;

    @NonNull
    public final TextView labelText;

    @NonNull
    public final TextInputLayout passwordLayout;

    @NonNull
    public final TextInputEditText secondInputText;

    @NonNull
    public final TextView titleText;

    /**
     * Arguments arrive in a different order from the lookups in bind; the passwordTextView
     * argument, found under R.id.password_text, is stored as secondInputText.
     */
    private FormBinding(@NonNull RelativeLayout rootView, @NonNull Button actionButton,
            @NonNull ImageView arrowIcon, @NonNull ImageButton closeButton,
            @NonNull TextView footerText, @NonNull ImageView icon,
            @NonNull TextInputEditText inputText, @NonNull TextInputLayout inputTextLayout,
            @NonNull TextView labelText, @NonNull TextInputLayout passwordLayout,
            @NonNull TextInputEditText passwordTextView, @NonNull TextView titleText) {
        this.rootView = rootView;
        this.actionButton = actionButton;
        this.arrowIcon = arrowIcon;
        this.closeButton = closeButton;
        this.footerText = footerText;
        this.icon = icon;
        this.inputText = inputText;
        this.inputTextLayout = inputTextLayout;
        this.labelText = labelText;
        this.passwordLayout = passwordLayout;
        this.secondInputText = passwordTextView;
        this.titleText = titleText;
    }

    /**
     * Returns the same view that bind was given, already cast to RelativeLayout.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without a parent, so the root gets no layout parameters from a container and is not
     * attached anywhere.
     */
    @NonNull
    public static FormBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The layout is always inflated with attachToRoot false; parent, when given, only supplies
     * layout parameters, and the root is added to it afterwards through addView only when
     * attachToParent is true, so parent must be non-null in that case.
     */
    @NonNull
    public static FormBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.form, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Expects a RelativeLayout root that contains every listed child; the cast below throws
     * ClassCastException for any other root type.
     */
    @NonNull
    public static FormBinding bind(@NonNull View rootView) {
        // Any missing child view breaks out to the exception below.
        int id;
        // Each step stores the ID in id before the lookup, so a break leaves id naming exactly the
        // view that was not found; lookups run in this order, so if icon and footer_text are both
        // absent, the message names icon.
        missingId: {

            id = R.id.action_button;
            Button actionButton = ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }

            id = R.id.icon;
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = R.id.close_button;
            ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.title_text;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.arrow_icon;
            ImageView arrowIcon = ViewBindings.findChildViewById(rootView, id);
            if (arrowIcon == null) {
                break missingId;
            }

            id = R.id.label_text;
            TextView labelText = ViewBindings.findChildViewById(rootView, id);
            if (labelText == null) {
                break missingId;
            }

            id = R.id.input_text;
            TextInputEditText inputText = ViewBindings.findChildViewById(rootView, id);
            if (inputText == null) {
                break missingId;
            }

            id = R.id.input_text_layout;
            TextInputLayout inputTextLayout = ViewBindings.findChildViewById(rootView, id);
            if (inputTextLayout == null) {
                break missingId;
            }

            // This view becomes the secondInputText field.
            id = R.id.password_text;
            TextInputEditText passwordTextView = ViewBindings.findChildViewById(rootView, id);
            if (passwordTextView == null) {
                break missingId;
            }

            id = R.id.password_layout;
            TextInputLayout passwordLayout = ViewBindings.findChildViewById(rootView, id);
            if (passwordLayout == null) {
                break missingId;
            }

            id = R.id.footer_text;
            TextView footerText = ViewBindings.findChildViewById(rootView, id);
            if (footerText == null) {
                break missingId;
            }

            return new FormBinding((RelativeLayout) rootView, actionButton, arrowIcon, closeButton,
                    footerText, icon, inputText, inputTextLayout, labelText, passwordLayout,
                    passwordTextView, titleText);
        }
        // getResourceName turns the integer ID into its package:type/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
