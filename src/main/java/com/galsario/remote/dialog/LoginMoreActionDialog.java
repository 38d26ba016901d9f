/*
 * Shows a bottom-anchored, full-width dialog offering up to three login actions: fingerprint,
 * forgot and signup. Each action is shown or hidden according to a serialized LoginMoreOptions
 * read from the arguments in onViewCreated. A click calls the matching method on the callback
 * given to setCallback, if there is one, and then dismisses the dialog. onStart places the window
 * at the bottom of the screen with a transparent background and a bottom-screen animation.
 */
package com.galsario.remote.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import resources.DesignResourceIds;
import app.ui.binding.LoginBinding;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The dialog is used for display more actions for login page.
 */
public class LoginMoreActionDialog extends DialogFragment {
    public static final String TAG = "LoginMoreActionDialog";

    private final Logger logger = LoggerFactory.getLogger("ST-Login");

    /**
     * Stores the options under LoginMoreOptions' canonical class name, which onViewCreated reads
     * back.
     */
    public static DialogFragment newInstance(@NonNull LoginMoreOptions options) {
        DialogFragment dialog = new LoginMoreActionDialog();
        final Bundle bundle = new Bundle();
        options.toBundle(bundle);
        dialog.setArguments(bundle);
        return dialog;
    }

    private LoginBinding binding;

    /**
     * Not written to the saved state, so after the fragment is recreated it stays null until
     * setCallback is called again; clicks then only dismiss.
     */
    private LoginMoreActionCallback callback;

    /**
     * Default when there are no arguments: every flag is false, so every action is hidden.
     */
    @NonNull
    private LoginMoreOptions options = new LoginMoreOptions.LoginMoreOptionsBuilder().build();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = LoginBinding.inflateWithParent(inflater, container, false);
        return binding.getRoot();
    }

    /**
     * Saves the current options under the same key as the arguments; onViewCreated reads options
     * from getArguments(), not from this Bundle.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        options.toBundle(outState);
    }

    public void setCallback(LoginMoreActionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog exists by onStart, so getDialog() is used without a null check.
        final Window window = getDialog().getWindow();

        WindowManager.LayoutParams params = window.getAttributes();
        // Bottom gravity with a MATCH_PARENT width gives the bottom-sheet layout; height is left
        // as the window had it.
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;

        window.setAttributes(params);
        // The transparent window background means only the inflated layout draws a background.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setWindowAnimations(DesignResourceIds.Styles.style_bottom_screen_dialog);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Options from the arguments replace the all-hidden default.
        Bundle bundle = getArguments();
        if (bundle != null) {
            options = LoginMoreOptions.fromBundle(bundle);
        }

        // Each flag maps to VISIBLE when true and GONE when false.
        binding.fingerprint.setVisibility(options.hasFingerprint ? View.VISIBLE : View.GONE);
        binding.forgot.setVisibility(options.hasForgot ? View.VISIBLE : View.GONE);
        binding.signup.setVisibility(options.hasSignup ? View.VISIBLE : View.GONE);

        // Each option notifies the callback when one is set, then calls dismiss() whether or not a
        // callback is set.
        binding.fingerprint.setOnClickListener(
                view1 -> {
                    if (callback != null) {
                        callback.onFingerprintClick();
                    }
                    dismiss();
                }
        );

        binding.signup.setOnClickListener(
                view1 -> {
                    if (callback != null) {
                        callback.onSignupClick();
                    }
                    dismiss();
                }
        );

        binding.forgot.setOnClickListener(
                view1 -> {
                    if (callback != null) {
                        callback.onForgotClick();
                    }
                    dismiss();
                }
        );
    }

    /**
     * Immutable set of visibility flags, serialized whole into a Bundle.
     */
    public static class LoginMoreOptions implements Serializable {
        private final boolean hasFingerprint;
        private final boolean hasForgot;
        private final boolean hasSignup;

        public static LoginMoreOptions fromBundle(@NonNull Bundle bundle) {
            return (LoginMoreOptions) bundle.getSerializable(LoginMoreOptions.class.getCanonicalName());
        }

        public void toBundle(@NonNull Bundle bundle) {
            bundle.putSerializable(LoginMoreOptions.class.getCanonicalName(), this);
        }

        private LoginMoreOptions(LoginMoreOptionsBuilder builder) {
            this.hasFingerprint = builder.hasFingerprint;
            this.hasSignup = builder.hasSignup;
            this.hasForgot = builder.hasForgot;
        }

        /**
         * Any flag not set stays false, so its action is hidden.
         */
        public static class LoginMoreOptionsBuilder {
            private boolean hasFingerprint;
            private boolean hasSignup;
            private boolean hasForgot;

            public LoginMoreOptions build() {
                return new LoginMoreOptions(this);
            }

            public LoginMoreOptionsBuilder setHasFingerprint(boolean hasFingerprint) {
                this.hasFingerprint = hasFingerprint;
                return this;
            }

            public LoginMoreOptionsBuilder setHasForgot(boolean hasForgot) {
                this.hasForgot = hasForgot;
                return this;
            }

            public LoginMoreOptionsBuilder setHasSignup(boolean hasSignup) {
                this.hasSignup = hasSignup;
                return this;
            }
        }
    }

    /**
     * Each method is called from a click listener, before the dialog is dismissed.
     */
    public interface LoginMoreActionCallback {
        void onFingerprintClick();

        void onSignupClick();

        void onForgotClick();
    }

    /**
     * Returns at the first child that is VISIBLE or INVISIBLE; the group becomes GONE only when
     * every child is GONE or null, and also when it has no children. Example: children GONE, GONE
     * gives a GONE group, while GONE, INVISIBLE leaves it unchanged.
     */
    private void hideEmptyContainer(@NonNull ViewGroup viewGroup) {
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = viewGroup.getChildAt(i);
            if (child == null) continue;
            int state = child.getVisibility();
            if (state == View.VISIBLE || state == View.INVISIBLE) return;
        }
        viewGroup.setVisibility(View.GONE);
    }
}
