/*
 * Binds the sos_form layout, a ConstraintLayout whose children include buttons, a checkbox, a text
 * input inside its wrapper, a radio group with two radio buttons, an image and several text views.
 * inflate builds the tree and passes the root to bind. bind searches each id in field order and
 * fails with a NullPointerException naming the first required id not found. Five lookups have no
 * null check: main_content, the two guidelines, sos_invite and sos_invite_layout. Their fields may
 * therefore hold null in a successful binding, and callers must test them before use.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.galsario.remote.R;

public final class SosFormBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageButton arBetaClose;

    @NonNull
    public final LinearLayout arBetaContainer;

    @NonNull
    public final TextView arBetaContent;

    @NonNull
    public final MaterialButton copy;

    @NonNull
    public final MaterialButton invite;

    /**
     * May be null: bind stores whatever the lookup returns for main_content without checking it.
     */
    @Nullable
    public final androidx.core.widget.NestedScrollView mainContent;

    @NonNull
    public final TextView sosBottomBanner;

    @NonNull
    public final Button sosButtonJoin;

    @NonNull
    public final CheckBox sosCheckboxAdmin;

    @NonNull
    public final TextInputEditText sosCodeText;

    @NonNull
    public final RadioGroup sosConnectOption;

    @NonNull
    public final TextInputLayout sosEditWrapper;

    /**
     * May be null. The end and start guidelines are looked up but never required.
     */
    @Nullable
    public final Guideline sosGuidelineEnd;

    @Nullable
    public final Guideline sosGuidelineStart;

    @NonNull
    public final ImageView sosImageContent;

    /**
     * May be null. sos_invite and sos_invite_layout are optional, so code using them must check
     * first; the invite button above is required.
     */
    @Nullable
    public final TextView sosInvite;

    @Nullable
    public final LinearLayout sosInviteLayout;

    @NonNull
    public final RadioButton sosRbCredentialByTechnician;

    @NonNull
    public final RadioButton sosRbCredentialByUser;

    @NonNull
    public final TextView sosSetupInstruction;

    @NonNull
    public final TextView sosTextTitle;

    private SosFormBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageButton arBetaClose, @NonNull LinearLayout arBetaContainer,
            @NonNull TextView arBetaContent, @NonNull MaterialButton copy,
            @NonNull MaterialButton invite,
            @Nullable androidx.core.widget.NestedScrollView mainContent,
            @NonNull TextView sosBottomBanner, @NonNull Button sosButtonJoin,
            @NonNull CheckBox sosCheckboxAdmin, @NonNull TextInputEditText sosCodeText,
            @NonNull RadioGroup sosConnectOption, @NonNull TextInputLayout sosEditWrapper,
            @Nullable Guideline sosGuidelineEnd, @Nullable Guideline sosGuidelineStart,
            @NonNull ImageView sosImageContent, @Nullable TextView sosInvite,
            @Nullable LinearLayout sosInviteLayout,
            @NonNull RadioButton sosRbCredentialByTechnician,
            @NonNull RadioButton sosRbCredentialByUser, @NonNull TextView sosSetupInstruction,
            @NonNull TextView sosTextTitle) {
        this.rootView = rootView;
        this.arBetaClose = arBetaClose;
        this.arBetaContainer = arBetaContainer;
        this.arBetaContent = arBetaContent;
        this.copy = copy;
        this.invite = invite;
        this.mainContent = mainContent;
        this.sosBottomBanner = sosBottomBanner;
        this.sosButtonJoin = sosButtonJoin;
        this.sosCheckboxAdmin = sosCheckboxAdmin;
        this.sosCodeText = sosCodeText;
        this.sosConnectOption = sosConnectOption;
        this.sosEditWrapper = sosEditWrapper;
        this.sosGuidelineEnd = sosGuidelineEnd;
        this.sosGuidelineStart = sosGuidelineStart;
        this.sosImageContent = sosImageContent;
        this.sosInvite = sosInvite;
        this.sosInviteLayout = sosInviteLayout;
        this.sosRbCredentialByTechnician = sosRbCredentialByTechnician;
        this.sosRbCredentialByUser = sosRbCredentialByUser;
        this.sosSetupInstruction = sosSetupInstruction;
        this.sosTextTitle = sosTextTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SosFormBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing required view.
        int id;
        // Every required lookup sets id and then breaks on null, so id names the first required
        // view not found. Optional lookups also overwrite id but never break. A later required
        // lookup always sets its own id before it can break, so the message never names an
        // optional view.
        missingId: {
            id = R.id.ar_beta_close;
            ImageButton arBetaClose = ViewBindings.findChildViewById(rootView, id);
            if (arBetaClose == null) {
                break missingId;
            }

            id = R.id.ar_beta_container;
            LinearLayout arBetaContainer = ViewBindings.findChildViewById(rootView, id);
            if (arBetaContainer == null) {
                break missingId;
            }

            id = R.id.ar_beta_content;
            TextView arBetaContent = ViewBindings.findChildViewById(rootView, id);
            if (arBetaContent == null) {
                break missingId;
            }

            id = R.id.copy;
            MaterialButton copy = ViewBindings.findChildViewById(rootView, id);
            if (copy == null) {
                break missingId;
            }

            id = R.id.invite;
            MaterialButton invite = ViewBindings.findChildViewById(rootView, id);
            if (invite == null) {
                break missingId;
            }

            // No null check: if main_content is absent, mainContent stays null and binding
            // continues with sos_bottom_banner.
            id = R.id.main_content;
            androidx.core.widget.NestedScrollView mainContent = ViewBindings.findChildViewById(rootView, id);

            id = R.id.sos_bottom_banner;
            TextView sosBottomBanner = ViewBindings.findChildViewById(rootView, id);
            if (sosBottomBanner == null) {
                break missingId;
            }

            id = R.id.sos_button_join;
            Button sosButtonJoin = ViewBindings.findChildViewById(rootView, id);
            if (sosButtonJoin == null) {
                break missingId;
            }

            id = R.id.sos_checkbox_admin;
            CheckBox sosCheckboxAdmin = ViewBindings.findChildViewById(rootView, id);
            if (sosCheckboxAdmin == null) {
                break missingId;
            }

            id = R.id.sos_code_text;
            TextInputEditText sosCodeText = ViewBindings.findChildViewById(rootView, id);
            if (sosCodeText == null) {
                break missingId;
            }

            id = R.id.sos_connect_option;
            RadioGroup sosConnectOption = ViewBindings.findChildViewById(rootView, id);
            if (sosConnectOption == null) {
                break missingId;
            }

            id = R.id.sos_edit_wrapper;
            TextInputLayout sosEditWrapper = ViewBindings.findChildViewById(rootView, id);
            if (sosEditWrapper == null) {
                break missingId;
            }

            // Both guideline lookups are optional. A null result is passed straight to the
            // constructor.
            id = R.id.sos_guideline_end;
            Guideline sosGuidelineEnd = ViewBindings.findChildViewById(rootView, id);

            id = R.id.sos_guideline_start;
            Guideline sosGuidelineStart = ViewBindings.findChildViewById(rootView, id);

            // The image view is required again: its absence breaks out with id set to
            // sos_image_content, replacing the optional ids set just before.
            id = R.id.sos_image_content;
            ImageView sosImageContent = ViewBindings.findChildViewById(rootView, id);
            if (sosImageContent == null) {
                break missingId;
            }

            // sos_invite and sos_invite_layout are optional, like the guidelines. Either may be
            // missing without stopping the bind.
            id = R.id.sos_invite;
            TextView sosInvite = ViewBindings.findChildViewById(rootView, id);

            id = R.id.sos_invite_layout;
            LinearLayout sosInviteLayout = ViewBindings.findChildViewById(rootView, id);

            // The two radio buttons are looked up on their own, not through sos_connect_option.
            // The group must exist as well, but nothing here checks that the buttons sit inside
            // it.
            id = R.id.sos_rb_credential_by_technician;
            RadioButton sosRbCredentialByTechnician = ViewBindings.findChildViewById(rootView, id);
            if (sosRbCredentialByTechnician == null) {
                break missingId;
            }

            id = R.id.sos_rb_credential_by_user;
            RadioButton sosRbCredentialByUser = ViewBindings.findChildViewById(rootView, id);
            if (sosRbCredentialByUser == null) {
                break missingId;
            }

            id = R.id.sos_setup_instruction;
            TextView sosSetupInstruction = ViewBindings.findChildViewById(rootView, id);
            if (sosSetupInstruction == null) {
                break missingId;
            }

            id = R.id.sos_text_title;
            TextView sosTextTitle = ViewBindings.findChildViewById(rootView, id);
            if (sosTextTitle == null) {
                break missingId;
            }

            // All fifteen required children were found. The five optional ones go in as found,
            // possibly null, and the root must be a ConstraintLayout or the cast throws.
            return new SosFormBinding((ConstraintLayout) rootView, arBetaClose, arBetaContainer,
                    arBetaContent, copy, invite, mainContent, sosBottomBanner, sosButtonJoin,
                    sosCheckboxAdmin, sosCodeText, sosConnectOption, sosEditWrapper,
                    sosGuidelineEnd, sosGuidelineStart, sosImageContent, sosInvite, sosInviteLayout,
                    sosRbCredentialByTechnician, sosRbCredentialByUser, sosSetupInstruction,
                    sosTextTitle);
        }
        // Turns the id of the first missing required view into its package:type/entry name for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static SosFormBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SosFormBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is passed only so the inflater can give the root suitable layout params. The view
        // is added to parent just when attachToParent is true, which then needs a non-null parent.
        View root = inflater.inflate(R.layout.sos_form, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
