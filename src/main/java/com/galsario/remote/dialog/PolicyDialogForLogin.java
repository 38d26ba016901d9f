/*
 * Shows the login variant of the policy consent dialog, which cannot be cancelled and has its own
 * title, positive label and message template. The message embeds the company name and the terms,
 * EULA and privacy titles, with the terms and privacy titles turned into links. The links open
 * PolicyActivity with page 0 or 1 and the gateway from the PolicyArguments stored by newInstance.
 * The buttons only forward to listeners set through the two setters, and a press with no listener
 * just closes the dialog.
 */
package com.galsario.remote.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.ui.binding.MessageBinding;

import com.galsario.remote.AppResources;
import com.galsario.remote.PolicyActivity;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PolicyDialogForLogin extends DialogFragment {
    public static final String TAG = "PolicyDialogFragmentForLogin";
    private final Logger logger = LoggerFactory.getLogger("ST-PrivacyDialog");
    private MessageBinding binding;
    /**
     * Filled from the arguments Bundle in onCreateDialog and read by the link spans only on a tap.
     * It stays null if no arguments were set.
     */
    private PolicyArguments arguments;
    @Nullable
    private DialogInterface.OnClickListener positiveListener;
    @Nullable
    private DialogInterface.OnClickListener negativeListener;

    /**
     * Stores the arguments under the PolicyArguments key in a fresh Bundle and returns the
     * fragment without showing it.
     */
    public static DialogFragment newInstance(@NonNull PolicyArguments ci) {
        PolicyDialogForLogin fragment = new PolicyDialogForLogin();
        Bundle args = new Bundle();
        ci.toBundle(args);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        logger.trace("");

        Bundle bundle = getArguments();
        if (bundle != null) {
            arguments = PolicyArguments.fromBundle(bundle);
        }
        binding = MessageBinding.inflate(getLayoutInflater(), null, false);

        // Captured so each button lambda looks up the current listener at press time, not when the
        // dialog was built.
        PolicyDialogForLogin dialog = this;

        // Cancelling is turned off, so only the positive and negative buttons close the dialog.
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(AppResources.StringIds.policy_login_title)
                .setView(binding.getRoot())
                .setCancelable(false)
                .setPositiveButton(getString(AppResources.StringIds.policy_login_positive), (di, i) -> {
                    if (dialog.positiveListener != null) {
                        dialog.positiveListener.onClick(di, i);
                    }
                }).setNegativeButton(getString(AppResources.StringIds.policy_negative), (di, i) -> {
                    if (dialog.negativeListener != null) {
                        dialog.negativeListener.onClick(di, i);
                    }
                })
                .create();

        String companyName = getString(AppResources.StringIds.company_name);
        String eulaStr = getString(AppResources.StringIds.eula);
        String tosStr = getString(AppResources.StringIds.terms_of_service);
        String privacyStr = getString(AppResources.StringIds.privacy_policy);

        // Formats with the device's default locale, filling the placeholders in the order company
        // name, terms title, EULA title, privacy title. The HTML is then rendered and flattened to
        // plain text so the titles can be searched.
        String message = String.valueOf(Html.fromHtml(String.format(getString(AppResources.StringIds.policy_login_message), companyName, tosStr, eulaStr, privacyStr)));
        SpannableStringBuilder ssb = new SpannableStringBuilder(message);

        // Links the first place the terms title appears, using a half-open range. For example, a
        // 10-character title at index 25 gets a span from 25 to 35.
        int tos = message.indexOf(tosStr);
        ssb.setSpan(new ClickableSpan() {
            public void onClick(@NonNull View view) {
                logger.trace("onClick TOS");
                // Page 0 for the terms link. The privacy link passes 1, and both pass the gateway
                // from the arguments.
                PolicyActivity.start(getContext(), 0, arguments.gateway);
            }
        }, tos, tos + tosStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int privacy = message.indexOf(privacyStr);
        ssb.setSpan(new ClickableSpan() {
            public void onClick(@NonNull View view) {
                logger.trace("onClick Privacy");
                PolicyActivity.start(getContext(), 1, arguments.gateway);
            }
        }, privacy, privacy + privacyStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the text view would not deliver taps to the ClickableSpans.
        binding.messageText.setMovementMethod(LinkMovementMethod.getInstance());
        binding.messageText.setText(ssb);

        return alertDialog;
    }

    /**
     * Safe to call at any time before a press, since the negative button lambda reads this field
     * when clicked.
     */
    public void setNegativeListener(DialogInterface.OnClickListener negativeClickListener) {
        this.negativeListener = negativeClickListener;
    }

    public void setPositiveListener(DialogInterface.OnClickListener positiveClickListener) {
        this.positiveListener = positiveClickListener;
    }

    /**
     * Serializable carrier for the gateway and onPrem values, stored in a Bundle under this
     * class's canonical name.
     */
    public static class PolicyArguments implements Serializable {
        private final String gateway;
        private final boolean onPrem;

        public static PolicyArguments fromBundle(@NonNull Bundle bundle) {
            return (PolicyArguments) bundle.getSerializable(PolicyArguments.class.getCanonicalName());
        }

        public void toBundle(@NonNull Bundle bundle) {
            bundle.putSerializable(PolicyArguments.class.getCanonicalName(), this);
        }

        private PolicyArguments(PolicyArgumentsBuilder builder) {
            this.gateway = builder.gateway;
            this.onPrem = builder.onPrem;
        }

        public static class PolicyArgumentsBuilder {
            private String gateway;
            private boolean onPrem;

            public PolicyArguments build() {
                return new PolicyArguments(this);
            }

            public PolicyArgumentsBuilder setGateway(String gateway) {
                this.gateway = gateway;
                return this;
            }

            public PolicyArgumentsBuilder setOnPrem(boolean onprem) {
                this.onPrem = onprem;
                return this;
            }
        }

    }

}
