/*
 * Shows a policy consent dialog that cannot be cancelled. Its message embeds the company name and
 * the terms of service, EULA and privacy policy titles, and makes the terms and privacy titles
 * tappable. Tapping either link opens PolicyActivity with page 0 or 1 and the gateway from the
 * PolicyArguments stored by newInstance. The two buttons only forward to listeners set with
 * setPositiveListener and setNegativeListener; with none set, a press just closes the dialog. The
 * listeners live only in fields, not in the arguments Bundle.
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
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PolicyDialogForApp extends DialogFragment {
    public static final String TAG = "PolicyDialogFragmentForApp";
    private final Logger logger = LoggerFactory.getLogger("ST-PrivacyDialog");
    private MessageBinding binding;
    /**
     * Filled in onCreateDialog and read by the link spans only when one is tapped. It stays null
     * if the fragment has no arguments.
     */
    private PolicyArguments arguments;
    @Nullable
    private DialogInterface.OnClickListener positiveListener;
    @Nullable
    private DialogInterface.OnClickListener negativeListener;

    /**
     * Stores the arguments in a fresh Bundle under the PolicyArguments key. The returned fragment
     * is not yet shown.
     */
    public static DialogFragment newInstance(@NonNull PolicyArguments ci) {
        PolicyDialogForApp fragment = new PolicyDialogForApp();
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

        // Captured so the button lambdas read the listener fields at click time, which means a
        // listener set after the dialog is built still gets the press.
        PolicyDialogForApp dialog = this;

        // Not cancellable, so back presses and outside taps do not close it. Only the two buttons
        // close it, after forwarding to their listeners.
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(AppResources.StringIds.policy_app_title)
                .setView(binding.getRoot())
                .setCancelable(false)
                .setPositiveButton(getString(AppResources.StringIds.policy_app_positive), (di, i) -> {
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

        // The template's four placeholders take, in order, the company name and the terms, EULA
        // and privacy titles. Locale.US fixes the formatting regardless of device locale.
        // Html.fromHtml parses the markup, and String.valueOf turns the result into plain text to
        // search for the titles.
        String message = String.valueOf(Html.fromHtml(String.format(Locale.US, getString(AppResources.StringIds.policy_app_message), companyName, tosStr, eulaStr, privacyStr)));
        SpannableStringBuilder ssb = new SpannableStringBuilder(message);

        // indexOf finds the first occurrence of the terms title, so earlier matching text would
        // get the span instead. The span covers a half-open range; for example, a 16-character
        // title found at index 40 spans 40 to 56.
        int tos = message.indexOf(tosStr);
        ssb.setSpan(new ClickableSpan() {
            public void onClick(@NonNull View view) {
                logger.trace("onClick TOS");
                // Passes page 0, where the privacy span passes 1, along with the gateway from the
                // arguments.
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

        // LinkMovementMethod routes taps on the text to the ClickableSpans. Without it the spans
        // are styled but do not respond.
        binding.messageText.setMovementMethod(LinkMovementMethod.getInstance());
        binding.messageText.setText(ssb);

        return alertDialog;
    }

    /**
     * Can be called before or after the dialog is built, because the button lambdas read the field
     * on every press.
     */
    public void setNegativeListener(DialogInterface.OnClickListener negativeClickListener) {
        this.negativeListener = negativeClickListener;
    }

    public void setPositiveListener(DialogInterface.OnClickListener positiveClickListener) {
        this.positiveListener = positiveClickListener;
    }

    /**
     * Serializable argument value stored under its class's canonical name. The nested classes in
     * the two policy dialogs therefore use different keys.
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
