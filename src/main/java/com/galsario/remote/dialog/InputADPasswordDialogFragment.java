/*
 * Asks the user to type a password twice for a server account, then hands the result back through
 * the Fragment Result API. An Args object is stored serialized in the fragment's arguments;
 * onCreateView reads it back, inflates the form and then calls configureDialog, which fills,
 * styles and wires the view. After each edit, updateButtonState keeps the action button and footer
 * in step with the two fields. Confirming posts a Result with confirmed true under TAG to the
 * parent fragment manager and removes the fragment; cancelling posts an empty Result with
 * confirmed false. The icon instead hands off to the DialogDelegate, which must be set through
 * setDelegate first.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.utils.StringUtils;
import com.galsario.remote.session.connector.mvvm.delegate.DialogDelegate;

import resources.AppResourceIds;
import app.ui.binding2.FormBinding;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InputADPasswordDialogFragment extends DialogFragment {
    private static final Logger logger = LoggerFactory.getLogger("ST-View");
    public static final String TAG = "InputADPasswordDialog";

    /**
     * Created in onCreateView and used by every later view step, so nothing may touch it before
     * the view exists.
     */
    private FormBinding binding;
    /**
     * Only the icon click uses this; it stays null unless setDelegate is called.
     */
    private DialogDelegate delegate;
    /**
     * Stays null when the fragment has no arguments, but configureDialog reads it without a check,
     * so the fragment should come from newInstance.
     */
    private Args args;

    /**
     * Args is stored under its own canonical class name, which is the same key Args.fromBundle
     * reads in onCreateView.
     */
    public static DialogFragment newInstance(@NonNull Args args) {
        DialogFragment dialogFragment = new InputADPasswordDialogFragment();

        Bundle bundle = new Bundle();
        args.toBundle(bundle);
        dialogFragment.setArguments(bundle);

        return dialogFragment;
    }
    /**
     * Chooses one of three states from the trimmed fields. For example, "abc " and "abc" trim to
     * equal values, so the button is enabled and the footer hidden. "abc" and "abd" are both
     * non-empty and differ, so the mismatch text shows and the button is disabled. "abc" with an
     * empty second field falls to the last branch: the button is disabled and the footer is hidden
     * with no text, which also clears any message shown from Args.
     */
    private void updateButtonState() {
        String pwd = binding.secondInputText.getText().toString().trim();
        String confirm = binding.inputText.getText().toString().trim();
        if (!StringUtils.isEmpty(pwd) && pwd.equals(confirm)) {
            binding.footerText.setText("");
            binding.footerText.setVisibility(View.GONE);
            binding.actionButton.setEnabled(true);

        } else if (!StringUtils.isEmpty(pwd) && !StringUtils.isEmpty(confirm) && !pwd.equals(confirm)) {
            binding.footerText.setText(AppResourceIds.Strings.password_mismatch);
            binding.footerText.setVisibility(View.VISIBLE);
            binding.actionButton.setEnabled(false);

        } else {
            binding.footerText.setText("");
            binding.footerText.setVisibility(View.GONE);
            binding.actionButton.setEnabled(false);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect before the dialog is created, which is why it runs here and
        // not in onCreateView.
        setStyle(DialogFragment.STYLE_NO_FRAME, AppResourceIds.Styles.input_dialog_theme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (null != args)
            this.args = Args.fromBundle(args);
        this.binding = FormBinding.inflate(getLayoutInflater(), null, false);
        configureDialog(getDialog());
        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    public void configureDialog(Dialog dialog) {
        logger.trace("");
        InputADPasswordDialogFragment fragment = this;
        binding.footerText.setVisibility(View.GONE);
        // The title resource is formatted with the account's user name as its argument.
        binding.titleText.setText(getString(AppResourceIds.Strings.input_ad_password_title,args.serverBean.getUserName()));
        dialog.setCancelable(true);
        // Both fields get the stored password, so the pair matches from the start. Because the
        // watchers are added afterwards, this prefill does not run updateButtonState, and the
        // button keeps its layout state until the first edit.
        if (!StringUtils.isEmpty(args.serverBean.getPassword())) {
            binding.secondInputText.setText(args.serverBean.getPassword());
            binding.inputText.setText(args.serverBean.getPassword());
        }
        // Edits to either field re-run the same check, so the result does not depend on which
        // field is typed in last.
        this.binding.secondInputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateButtonState();
            }
        });
        this.binding.inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateButtonState();
            }
        });
        // The soft keyboard is hidden while the dialog window still exists. Only the first
        // password field is read, because the button can only be enabled when both fields match.
        binding.actionButton.setOnClickListener(v ->
        {
            InputMethodManager inputMethodManager = (InputMethodManager) fragment.getDialog().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(fragment.getDialog().getWindow().getDecorView().getWindowToken(), 0);
            String pwd = fragment.binding.secondInputText.getText().toString().trim();
            if (null != args) {
                Result result = new Result(fragment.args.serverBean.getUserName(), fragment.args.serverBean.getDomain(),
                        pwd, fragment.args.sessionId, true);
                // A listener registered for TAG on the parent fragment manager receives this
                // bundle and can rebuild it with Result.fromBundle.
                fragment.getParentFragmentManager().setFragmentResult(TAG, result.toBundle());
            }
            try {
                // The fragment is removed through the activity's support fragment manager. A
                // failure, for example after the activity state is saved, is logged instead of
                // thrown.
                fragment.getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            } catch (Exception e) {
                logger.error("dismiss dialog exception:\n", e);
            }
        });

        // cancel() goes through the DialogFragment's cancel listener to onCancel, so closing also
        // posts an unconfirmed Result.
        binding.closeButton.setOnClickListener(view -> dialog.cancel());

        // Picks the arrow background, window background and button tint by server type. Types 0, 1
        // and 6 share one set, and type 3 reuses the type 0 tint. Any other value keeps the
        // layout's defaults.
        switch (args.serverBean.macServerType) {
            case 0, 1, 6 -> {
                binding.arrowIcon.setBackgroundResource(AppResourceIds.Drawable2.icon_bg_type0);
                dialog.getWindow().setBackgroundDrawableResource(AppResourceIds.Colors.dialog_bg_type0);
                binding.actionButton.setBackgroundTintList(ContextCompat.getColorStateList(this.getContext(), AppResourceIds.Colors.button_tint_type0));
            }
            case 2 -> {
                binding.arrowIcon.setBackgroundResource(AppResourceIds.Drawable2.icon_bg_type2);
                dialog.getWindow().setBackgroundDrawableResource(AppResourceIds.Colors.dialog_bg_type2);
                binding.actionButton.setBackgroundTintList(ContextCompat.getColorStateList(this.getContext(), AppResourceIds.Colors.button_tint_type2));
            }
            case 3 -> {
                binding.arrowIcon.setBackgroundResource(AppResourceIds.Drawable2.icon_bg_type3);
                dialog.getWindow().setBackgroundDrawableResource(AppResourceIds.Colors.dialog_bg_type3);
                binding.actionButton.setBackgroundTintList(ContextCompat.getColorStateList(this.getContext(), AppResourceIds.Colors.button_tint_type0));
            }
            case 4 -> {
                binding.arrowIcon.setBackgroundResource(AppResourceIds.Drawable2.icon_bg_type4);
                dialog.getWindow().setBackgroundDrawableResource(AppResourceIds.Colors.dialog_bg_type4);
                binding.actionButton.setBackgroundTintList(ContextCompat.getColorStateList(this.getContext(), AppResourceIds.Colors.button_tint_type4));
            }
            case 5 -> {
                binding.arrowIcon.setBackgroundResource(AppResourceIds.Drawable2.icon_bg_type5);
                dialog.getWindow().setBackgroundDrawableResource(AppResourceIds.Colors.dialog_bg_type5);
                binding.actionButton.setBackgroundTintList(ContextCompat.getColorStateList(this.getContext(), AppResourceIds.Colors.button_tint_type5));
            }
        }

        // This is shown over the footer that was hidden above. The next edit hides or replaces it
        // through updateButtonState.
        if(!StringUtils.isEmpty(args.message)) {
            binding.footerText.setText(args.message);
            binding.footerText.setVisibility(View.VISIBLE);
        }

        binding.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the session and server through along with both flags, and passes zero for
                // the two middle arguments.
                delegate.showOscDialog(args.sessionId, args.serverBean,0,0,
                        args.oscFlag,args.oscSecondaryFlag);

                try {
                    getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                } catch (Exception e) {
                    logger.error("dismiss dialog exception:\n", e);
                }
            }
        });
    }

    public void setDelegate(DialogDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * userName, domain and password are null and sessionId is 0, so receivers must check confirmed
     * before reading those fields.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        logger.trace("onCancel");
        Result result = new Result(null, null, null, 0L,false);
        getParentFragmentManager().setFragmentResult(TAG,result.toBundle());
        super.onCancel(dialog);
    }

    /**
     * Immutable and Serializable so it can travel in the arguments Bundle and be restored when the
     * fragment is recreated. Setters not called on the Builder leave null, 0 or false.
     */
    public static class Args implements Serializable {
        private final ServerBean serverBean;
        private final long sessionId;
        private final String message;
        private final boolean oscFlag;
        private final boolean oscSecondaryFlag;

        /**
         * Returns null when the bundle has no Args under the class-name key.
         */
        public static Args fromBundle(@NonNull Bundle args) {
            return (Args) args.getSerializable(Args.class.getCanonicalName());
        }

        public void toBundle(@NonNull Bundle args) {
            args.putSerializable(Args.class.getCanonicalName(), this);
        }

        private Args(Builder builder) {
            this.serverBean = builder.serverBean;
            this.sessionId = builder.sessionId;
            this.message = builder.message;
            this.oscFlag = builder.oscFlag;
            this.oscSecondaryFlag = builder.oscSecondaryFlag;
        }


        public static class Builder {
            private ServerBean serverBean;
            private long sessionId;
            private String message;
            private boolean oscFlag;
            private boolean oscSecondaryFlag;

            public Builder() {
            }

            public Args build() {
                return new Args(this);
            }

            public Builder setSessionId(long sessionId) {
                this.sessionId = sessionId;
                return this;
            }

            public Builder setOscFlag(boolean oscFlag) {
                this.oscFlag = oscFlag;
                return this;
            }
            public Builder setMessage(String message) {
                this.message = message;
                return this;
            }

            public Builder setOscSecondaryFlag(boolean oscSecondaryFlag) {
                this.oscSecondaryFlag = oscSecondaryFlag;
                return this;
            }

            public Builder setServerBean(ServerBean serverBean) {
                this.serverBean = serverBean;
                return this;
            }
        }
    }

    /**
     * Payload of the fragment result. confirmed tells a submitted password apart from a cancel.
     */
    public static class Result implements Serializable {
        public final String userName;
        public final String domain;
        public final String password;
        public final long sessionId;
        public final boolean confirmed;

        public Result(String userName, String domain, String password, long sessionId, boolean confirmed) {
            this.userName = userName;
            this.domain = domain;
            this.password = password;
            this.sessionId = sessionId;
            this.confirmed = confirmed;
        }

        public static Result fromBundle(@NonNull Bundle args) {
            return (Result) args.getSerializable(Result.class.getCanonicalName());
        }

        /**
         * Each call builds a new Bundle holding only this object, keyed by the class name that
         * fromBundle reads.
         */
        public Bundle toBundle() {
            Bundle bundle = new Bundle();
            bundle.putSerializable(Result.class.getCanonicalName(),this);
            return bundle;
        }
    }
}
