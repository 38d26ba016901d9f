/*
 * Binds the login_form layout to typed fields. A ScrollView root holds an inner ConstraintLayout
 * with email, password and gateway inputs and their TextInputLayouts, accept-policy and
 * stay-logged-in checkboxes, a tip image, a title image, a login button and several TextViews.
 * inflate builds the tree and passes it to bind, which checks all eighteen child ids in turn and
 * throws naming the first one absent, so every public field of a constructed binding is non-null.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.galsario.remote.AppResources;

public final class LoginFormBinding implements ViewBinding {
    /**
     * Kept private and exposed only through getRoot, which returns it typed as ScrollView.
     */
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final CheckBox acceptPolicyCheckbox;

    @NonNull
    public final TextView acceptPolicyTitle;

    @NonNull
    public final TextInputEditText emailInput;

    @NonNull
    public final TextInputLayout emailLayout;

    @NonNull
    public final TextView forgotPasswordText;

    @NonNull
    public final ConstraintLayout innerLayout;

    @NonNull
    public final Button loginButton;

    @NonNull
    public final TextView loginModeText;

    @NonNull
    public final TextView moreText;

    @NonNull
    public final TextInputEditText pwdInput;

    @NonNull
    public final TextInputLayout pwdLayout;

    @NonNull
    public final TextView signupText;

    @NonNull
    public final CheckBox stayLoginCheckbox;

    @NonNull
    public final ImageView stayLoginTip;

    @NonNull
    public final ImageView titleImage;

    @NonNull
    public final TextView trialText;

    /**
     * Declared after trialText but set and passed right after forgotPasswordText, since the
     * constructor and bind follow view-id order.
     */
    @NonNull
    public final TextInputEditText gatewayInput;

    @NonNull
    public final TextInputLayout gatewayLayout;

    /**
     * Parameters follow the alphabetical order of the view ids rather than the field order, and
     * bind passes its locals by position. Several neighbours share a type, such as the TextViews
     * loginMode and more, or the TextInputEditTexts. A swapped argument would still compile but
     * wire the wrong view to a field.
     */
    private LoginFormBinding(
            @NonNull ScrollView rootView,
            @NonNull CheckBox acceptPolicyCb,
            @NonNull TextView acceptPolicyCbTitle,
            @NonNull TextInputEditText emailEdit,
            @NonNull TextInputLayout emailLayout,
            @NonNull TextView forgotPwd,
            @NonNull TextInputEditText gatewayEdit,
            @NonNull TextInputLayout gatewayLayout,
            @NonNull ConstraintLayout innerConstraint,
            @NonNull ImageView ivStayLoginTip,
            @NonNull Button loginButton,
            @NonNull TextView loginMode,
            @NonNull TextView more,
            @NonNull TextInputEditText pwdEdit,
            @NonNull TextInputLayout pwdLayout,
            @NonNull TextView signup,
            @NonNull CheckBox stayLoginChkbox,
            @NonNull ImageView title,
            @NonNull TextView trial) {
        this.rootView = rootView;
        this.acceptPolicyCheckbox = acceptPolicyCb;
        this.acceptPolicyTitle = acceptPolicyCbTitle;
        this.emailInput = emailEdit;
        this.emailLayout = emailLayout;
        this.forgotPasswordText = forgotPwd;
        this.gatewayInput = gatewayEdit;
        this.gatewayLayout = gatewayLayout;
        this.innerLayout = innerConstraint;
        this.stayLoginTip = ivStayLoginTip;
        this.loginButton = loginButton;
        this.loginModeText = loginMode;
        this.moreText = more;
        this.pwdInput = pwdEdit;
        this.pwdLayout = pwdLayout;
        this.signupText = signup;
        this.stayLoginCheckbox = stayLoginChkbox;
        this.titleImage = title;
        this.trialText = trial;
    }

    /**
     * Returns the outermost view of the layout, the one inflate attaches or a caller adds to a
     * container.
     */
    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static LoginFormBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates standalone: with no parent, the ScrollView root gets no parent-derived layout
        // params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LoginFormBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches, so the view is added to parent only after it exists; a null
        // parent with attachToParent true fails at addView.
        View root = inflater.inflate(AppResources.Layout2.login_form, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LoginFormBinding bind(@NonNull View rootView) {
        // On the first missing view, break out with its id.
        int id;
        // id is reassigned before every lookup, so the code after the block can report exactly
        // which view was missing. Checks stop at the first gap: with email_edit and trial both
        // gone, only email_edit is named.
        missingId: {
            id = AppResources.Id.accept_policy_cb;
            // findChildViewById is generic and takes CheckBox from the assignment, so a view of
            // another type under this id throws ClassCastException when assigned.
            CheckBox acceptPolicyCheckbox = ViewBindings.findChildViewById(rootView, id);
            if (acceptPolicyCheckbox == null) {
                break missingId;
            }

            id = AppResources.Id.accept_policy_cb_title;
            TextView acceptPolicyTitle = ViewBindings.findChildViewById(rootView, id);
            if (acceptPolicyTitle == null) {
                break missingId;
            }

            id = AppResources.Id.email_edit;
            TextInputEditText emailInput = ViewBindings.findChildViewById(rootView, id);
            if (emailInput == null) {
                break missingId;
            }

            id = AppResources.Id.email_layout;
            TextInputLayout emailLayout = ViewBindings.findChildViewById(rootView, id);
            if (emailLayout == null) {
                break missingId;
            }

            id = AppResources.Id.forgot_pwd;
            TextView forgotPasswordText = ViewBindings.findChildViewById(rootView, id);
            if (forgotPasswordText == null) {
                break missingId;
            }

            id = AppResources.Id.gateway_edit;
            TextInputEditText gatewayInput = ViewBindings.findChildViewById(rootView, id);
            if (gatewayInput == null) {
                break missingId;
            }

            id = AppResources.Id.gateway_layout;
            TextInputLayout gatewayLayout = ViewBindings.findChildViewById(rootView, id);
            if (gatewayLayout == null) {
                break missingId;
            }

            id = AppResources.Id.inner_constraint;
            ConstraintLayout innerLayout = ViewBindings.findChildViewById(rootView, id);
            if (innerLayout == null) {
                break missingId;
            }

            id = AppResources.Id.iv_stay_login_tip;
            // The id iv_stay_login_tip resolves to the stayLoginTip ImageView.
            ImageView stayLoginTip = ViewBindings.findChildViewById(rootView, id);
            if (stayLoginTip == null) {
                break missingId;
            }

            id = AppResources.Id.login_button;
            Button loginButton = ViewBindings.findChildViewById(rootView, id);
            if (loginButton == null) {
                break missingId;
            }

            id = AppResources.Id.login_mode;
            TextView loginModeText = ViewBindings.findChildViewById(rootView, id);
            if (loginModeText == null) {
                break missingId;
            }

            id = AppResources.Id.more;
            TextView moreText = ViewBindings.findChildViewById(rootView, id);
            if (moreText == null) {
                break missingId;
            }

            id = AppResources.Id.pwd_edit;
            TextInputEditText pwdInput = ViewBindings.findChildViewById(rootView, id);
            if (pwdInput == null) {
                break missingId;
            }

            id = AppResources.Id.pwd_layout;
            TextInputLayout pwdLayout = ViewBindings.findChildViewById(rootView, id);
            if (pwdLayout == null) {
                break missingId;
            }

            id = AppResources.Id.signup;
            TextView signupText = ViewBindings.findChildViewById(rootView, id);
            if (signupText == null) {
                break missingId;
            }

            id = AppResources.Id.stay_login_chkbox;
            CheckBox stayLoginCheckbox = ViewBindings.findChildViewById(rootView, id);
            if (stayLoginCheckbox == null) {
                break missingId;
            }

            // title here is the id of an ImageView, stored as titleImage, not a TextView.
            id = AppResources.Id.title;
            ImageView titleImage = ViewBindings.findChildViewById(rootView, id);
            if (titleImage == null) {
                break missingId;
            }

            id = AppResources.Id.trial;
            TextView trialText = ViewBindings.findChildViewById(rootView, id);
            if (trialText == null) {
                break missingId;
            }

            // Arguments must line up one-for-one with the constructor list. The root is cast to
            // ScrollView without a check, so any other root type throws ClassCastException.
            return new LoginFormBinding((ScrollView) rootView, acceptPolicyCheckbox,
                    acceptPolicyTitle, emailInput, emailLayout, forgotPasswordText, gatewayInput,
                    gatewayLayout, innerLayout, stayLoginTip, loginButton, loginModeText, moreText,
                    pwdInput, pwdLayout, signupText, stayLoginCheckbox, titleImage, trialText);
        }
        // Only reached by a break from the block; the numeric id becomes a package:type/entry
        // resource name for the NullPointerException message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
