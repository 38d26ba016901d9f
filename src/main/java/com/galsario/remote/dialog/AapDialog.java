/*
 * Shows a two-button alert whose title, message and button labels come from an AapArguments value
 * stored in the fragment's arguments Bundle. Callers fill an AapArgumentsBuilder and pass the
 * built value to newInstance, which stores it under a single key. onCreateDialog reads the value
 * back when the dialog is built. Either button posts an empty fragment result under TAG to the
 * parent fragment manager, so a listener registered there learns that the dialog was answered. The
 * positive button first starts the activity from the intent returned by the StbFlavorPolicy's
 * getIapIntent.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.galsario.remote.policy.FlavorPolicyBuilder;
import com.galsario.remote.policy.StbFlavorPolicy;

import java.io.Serializable;

public class AapDialog extends DialogFragment {
    public static final String TAG = "AAPDialog";

    /**
     * Writes the arguments into a fresh Bundle so they outlive fragment recreation. The fragment
     * comes back unshown, and the caller must show it.
     */
    public static DialogFragment newInstance(@NonNull AapArguments ci) {
        AapDialog fragment = new AapDialog();
        Bundle args = new Bundle();
        ci.toBundle(args);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Relies on newInstance having set the arguments, since fromBundle takes a non-null Bundle
        // and casts whatever is stored under its key.
        AapArguments arguments = AapArguments.fromBundle(getArguments());
        return new AlertDialog.Builder(getActivity())
                .setTitle(arguments.title)
                .setMessage(arguments.message)
                .setPositiveButton(arguments.positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The activity is started before the result is posted, so a result
                        // listener runs after the launch has been requested.
                        startActivity(FlavorPolicyBuilder.createPolicy(StbFlavorPolicy.class).getIapIntent(getActivity()));
                        getParentFragmentManager().setFragmentResult(TAG, new Bundle());
                    }
                })
                .setNegativeButton(arguments.negativeButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Posts the same empty result as the positive button, so the result alone
                        // does not tell which button was pressed.
                        getParentFragmentManager().setFragmentResult(TAG, new Bundle());
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    /**
     * Immutable holder for the four display strings. It is Serializable so it can travel inside a
     * Bundle, and any value never set on the builder stays null.
     */
    public static class AapArguments implements Serializable {
        /**
         * Every instance is stored under this one key, so one Bundle holds at most one
         * AapArguments.
         */
        private static final String BUNDLE_KEY = "DATA";
        public final String title;
        public final String message;
        public final String positiveButton;
        public final String negativeButton;

        public static AapArguments fromBundle(@NonNull Bundle bundle) {
            return (AapArguments) bundle.getSerializable(BUNDLE_KEY);
        }

        public void toBundle(@NonNull Bundle bundle) {
            bundle.putSerializable(BUNDLE_KEY, this);
        }

        private AapArguments(AapArgumentsBuilder builder) {
            this.title = builder.title;
            this.message = builder.message;
            this.positiveButton = builder.positiveButton;
            this.negativeButton = builder.negativeButton;
        }

        /**
         * Mutable builder whose setters each return this for chaining and may be called in any
         * order before build.
         */
        public static class AapArgumentsBuilder {
            private String title;
            private String message;
            private String positiveButton;
            private String negativeButton;

            public AapArguments build() {
                return new AapArguments(this);
            }

            public AapArgumentsBuilder setMessage(String message) {
                this.message = message;
                return this;
            }

            public AapArgumentsBuilder setNegativeButton(String negativeBtn) {
                this.negativeButton = negativeBtn;
                return this;
            }

            public AapArgumentsBuilder setPositiveButton(String positiveBtn) {
                this.positiveButton = positiveBtn;
                return this;
            }

            public AapArgumentsBuilder setTitle(String title) {
                this.title = title;
                return this;
            }

        }
    }
}
