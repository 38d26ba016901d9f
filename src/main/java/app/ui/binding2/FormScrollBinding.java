/*
 * Binds the ScrollView-rooted layout include_channel_preference to nineteen typed child views.
 * These are an ImageButton, three TextViews, an ImageView, a Button, a LinearLayout, two
 * CheckedTextViews, and five TextInputEditText fields alongside five TextInputLayouts. inflate
 * builds the tree and passes it to bind. bind resolves every child by ID in one fixed order and
 * returns the binding only when all nineteen were found. A missing view aborts with a
 * NullPointerException naming its ID, so a caller gets either a complete binding or none.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.pad.v2.R;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class FormScrollBinding implements ViewBinding {
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final ImageButton actionNav;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final CheckedTextView emailToggle;

    @NonNull
    public final TextInputEditText emailInput;

    @NonNull
    public final TextInputLayout emailLayout;

    @NonNull
    public final ImageView brandImage;

    @NonNull
    public final Button submitActionAction;

    @NonNull
    public final TextView descriptionText;

    @NonNull
    public final LinearLayout leftSideLay;

    @NonNull
    public final TextInputEditText firstName;

    @NonNull
    public final TextInputLayout firstNameLayout;

    @NonNull
    public final TextInputEditText lastName;

    @NonNull
    public final TextInputLayout lastNameLayout;

    @NonNull
    public final CheckedTextView phoneToggle;

    @NonNull
    public final TextInputLayout phoneLayout;

    @NonNull
    public final TextInputEditText phoneInput;

    /**
     * The preview pair has its own IDs, email_input_preview and email_layout_preview, separate
     * from email_input and email_layout. Both pairs must exist for bind to succeed.
     */
    @NonNull
    public final TextInputEditText emailInputPreview;

    @NonNull
    public final TextInputLayout emailLayoutPreview;

    @NonNull
    public final TextView footerText;

    /**
     * Private, so instances come only from bind, where every argument has passed a null check. The
     * argument order matches the lookup order in bind. Many parameters share a type (five
     * TextInputEditText, five TextInputLayout, three TextView), so swapping two of them would
     * still compile and silently bind the wrong views.
     */
    private FormScrollBinding(@NonNull final ScrollView rootView,
            @NonNull final ImageButton actionNav, @NonNull final TextView titleText,
            @NonNull final CheckedTextView emailToggle,
            @NonNull final TextInputEditText emailInput,
            @NonNull final TextInputLayout emailLayout, @NonNull final ImageView brandImage,
            @NonNull final Button submitActionAction,
            @NonNull final TextView descriptionText,
            @NonNull final LinearLayout leftSideLay, @NonNull final TextInputEditText firstName,
            @NonNull final TextInputLayout firstNameLayout,
            @NonNull final TextInputEditText lastName,
            @NonNull final TextInputLayout lastNameLayout,
            @NonNull final CheckedTextView phoneToggle,
            @NonNull final TextInputLayout phoneLayout, @NonNull final TextInputEditText phoneInput,
            @NonNull final TextInputEditText emailInputPreview,
            @NonNull final TextInputLayout emailLayoutPreview, @NonNull final TextView footerText) {
        this.rootView = rootView;
        this.actionNav = actionNav;
        this.titleText = titleText;
        this.emailToggle = emailToggle;
        this.emailInput = emailInput;
        this.emailLayout = emailLayout;
        this.brandImage = brandImage;
        this.submitActionAction = submitActionAction;
        this.descriptionText = descriptionText;
        this.leftSideLay = leftSideLay;
        this.firstName = firstName;
        this.firstNameLayout = firstNameLayout;
        this.lastName = lastName;
        this.lastNameLayout = lastNameLayout;
        this.phoneToggle = phoneToggle;
        this.phoneLayout = phoneLayout;
        this.phoneInput = phoneInput;
        this.emailInputPreview = emailInputPreview;
        this.emailLayoutPreview = emailLayoutPreview;
        this.footerText = footerText;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static FormScrollBinding inflate(@NonNull final LayoutInflater inflater) {
        // Delegates with a null parent and no attachment, so the root gets no parent layout
        // params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FormScrollBinding inflate(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent, final boolean attachToParent) {
        // attachToRoot is false so that the returned view is the ScrollView root itself, which
        // bind casts. With true, LayoutInflater would return the parent, and the cast or the
        // lookups would fail.
        final View root = inflater.inflate(R.layout.include_channel_preference, parent, false);
        // A true attachToParent requires a non-null parent. addView places the root after the
        // parent's existing children.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FormScrollBinding bind(@NonNull final View rootView) {
        // id is overwritten before each lookup and read only after a failure. That makes it the ID
        // of the first null result when the code falls through to the throw.
        int id;
        id = R.id.action_nav;
        // findChildViewById searches the root's children and their descendants, not the root
        // itself. The result is cast to the declared type, so a view of another class under this
        // ID throws ClassCastException rather than failing the null check.
        final ImageButton actionNav = ViewBindings.findChildViewById(rootView, id);
        if (actionNav != null) {
            id = R.id.title_text;
            final TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText != null) {
                id = R.id.email_toggle;
                final CheckedTextView emailToggle = ViewBindings.findChildViewById(rootView, id);
                if (emailToggle != null) {
                    id = R.id.email_input;
                    final TextInputEditText emailInput = ViewBindings.findChildViewById(rootView, id);
                    if (emailInput != null) {
                        id = R.id.email_layout;
                        final TextInputLayout emailLayout = ViewBindings.findChildViewById(rootView, id);
                        if (emailLayout != null) {
                            id = R.id.brand_image;
                            final ImageView brandImage = ViewBindings.findChildViewById(rootView, id);
                            if (brandImage != null) {
                                id = R.id.submit_action_action;
                                final Button submitActionAction = ViewBindings.findChildViewById(rootView, id);
                                if (submitActionAction != null) {
                                    id = R.id.description_text;
                                    final TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
                                    if (descriptionText != null) {
                                        id = R.id.left_side_lay;
                                        final LinearLayout leftSideLay = ViewBindings.findChildViewById(rootView, id);
                                        if (leftSideLay != null) {
                                            id = R.id.first_name;
                                            final TextInputEditText firstName = ViewBindings.findChildViewById(rootView, id);
                                            if (firstName != null) {
                                                id = R.id.first_name_layout;
                                                final TextInputLayout firstNameLayout = ViewBindings.findChildViewById(rootView, id);
                                                if (firstNameLayout != null) {
                                                    id = R.id.last_name;
                                                    final TextInputEditText lastName = ViewBindings.findChildViewById(rootView, id);
                                                    if (lastName != null) {
                                                        id = R.id.last_name_layout;
                                                        final TextInputLayout lastNameLayout = ViewBindings.findChildViewById(rootView, id);
                                                        if (lastNameLayout != null) {
                                                            id = R.id.phone_toggle;
                                                            final CheckedTextView phoneToggle = ViewBindings.findChildViewById(rootView, id);
                                                            if (phoneToggle != null) {
                                                                id = R.id.phone_layout;
                                                                // phone_layout is looked up before phone_input, the
                                                                // reverse of the email pair. This order matters only
                                                                // for which ID gets named when several are missing.
                                                                final TextInputLayout phoneLayout = ViewBindings.findChildViewById(rootView, id);
                                                                if (phoneLayout != null) {
                                                                    id = R.id.phone_input;
                                                                    final TextInputEditText phoneInput = ViewBindings.findChildViewById(rootView, id);
                                                                    if (phoneInput != null) {
                                                                        id = R.id.email_input_preview;
                                                                        final TextInputEditText emailInputPreview = ViewBindings.findChildViewById(rootView, id);
                                                                        if (emailInputPreview != null) {
                                                                            id = R.id.email_layout_preview;
                                                                            final TextInputLayout emailLayoutPreview = ViewBindings.findChildViewById(rootView, id);
                                                                            if (emailLayoutPreview != null) {
                                                                                id = R.id.footer_text;
                                                                                final TextView footerText = ViewBindings.findChildViewById(rootView, id);
                                                                                if (footerText != null) {
                                                                                    // Reached only after all nineteen lookups returned
                                                                                    // non-null. The cast needs the inflated root to be a
                                                                                    // ScrollView.
                                                                                    return new FormScrollBinding((ScrollView) rootView, actionNav, titleText, emailToggle,
                                                                                            emailInput, emailLayout, brandImage,
                                                                                            submitActionAction, descriptionText, leftSideLay,
                                                                                            firstName, firstNameLayout, lastName,
                                                                                            lastNameLayout, phoneToggle, phoneLayout, phoneInput,
                                                                                            emailInputPreview, emailLayoutPreview, footerText);
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // With several missing views only the first in lookup order is reported. If both
        // title_text and footer_text are absent, the message names title_text, because the nesting
        // stops at the first null.
        final String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
