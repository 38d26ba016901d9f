/*
 * Shows a dialog for editing a recording size limit, an integer from 0 to 40000, stored in
 * per-account UserPrefs under the flag carried in Arguments. newInstance puts an Arguments into
 * the bundle. onCreate reads it back and builds UserPrefs for the current account, or starts login
 * and finishes the activity when there is no account. Once the dialog is shown, an InputValidator
 * parses each input and records an error state on the fragment; that state recolours the hint,
 * toggles OK and decides whether Enter submits. OK parses the text again, saves the number and
 * notifies an optional ClickListener.
 */
package com.galsario.remote.preference.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.resources4.Res;
import app.ui.binding.SizeLimitBinding;

import com.galsario.remote.AccountItem;
import com.galsario.remote.AppResources;
import com.galsario.remote.LogoutMode;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.form.InputValidator;
import com.galsario.remote.preference.UserPrefs;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileSizeDialogFragment extends DialogFragment {
    public static final String FILE_SIZE_LIMIT_ARG = "DialogFragmentFileSizeLimit";
    private final Logger log = LoggerFactory.getLogger("ST-View");

    /**
     * Inclusive bounds: "0" and "40000" pass, while "40001" and "-1" become ERR_OVERFLOW.
     */
    private static final int MIN_SIZE = 0;
    private static final int MAX_SIZE = 40000;

    private SizeLimitBinding binding;
    private UserPrefs preferenceEditor;
    /**
     * Copied from Arguments.sos. It picks which size setting is read and written, and it is passed
     * on to the ClickListener.
     */
    private boolean isFileSizeEnabled;
    /**
     * Held only in this field and not in the bundle, so an instance that never got
     * setClickListener saves without notifying anyone.
     */
    private ClickListener clickListener;

    /**
     * Stored whole as one serializable bundle entry keyed by the canonical class name.
     */
    public static class Arguments implements Serializable {
        private final boolean sos;

        public Arguments(boolean sos) {
            this.sos = sos;
        }

        /**
         * Returns null when the key is absent, and onCreate reads the fields directly, so the
         * fragment has to be created through newInstance.
         */
        public static Arguments fromBundle(@NonNull Bundle bundle) throws IllegalArgumentException {
            return (Arguments) bundle.getSerializable(Arguments.class.getCanonicalName());
        }

        public void toBundle(@NonNull Bundle bundle) {
            bundle.putSerializable(Arguments.class.getCanonicalName(), this);
        }
    }

    public static Fragment newInstance(@NonNull Arguments arguments) {
        Fragment fragment = new FileSizeDialogFragment();
        Bundle bundle = new Bundle();
        arguments.toBundle(bundle);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RemoteApp remoteApp = ((RemoteApp) getActivity().getApplication());

        AccountItem account = remoteApp.getAppComponent().getSettings();
        // Without an account there is nothing to build UserPrefs from, so the login flow is
        // started and the activity finishes. The early return leaves preferenceEditor null, which
        // onCreateDialog checks.
        if (account == null) {
            ((RemoteApp) getActivity().getApplicationContext()).startLoginActivity(LogoutMode.LOGOUT_AND_AUTO_LOGIN);
            getActivity().finish();
            return;
        }

        preferenceEditor = new UserPrefs(getActivity().getApplicationContext(), account);
        Arguments arguments = Arguments.fromBundle(getArguments());
        this.isFileSizeEnabled = arguments.sos;
    }

    /**
     * ERR_NONE is only the starting value. ERR_OVERFLOW and ERR_BAD_FORMAT both disable OK and
     * show the hint in the error colour.
     */
    enum FileSizeErrorState {ERR_NONE, ERR_OVERFLOW, ERR_BAD_FORMAT, ERR_OK};

    /**
     * Kept on the fragment so the validator and the Enter key listener read the same state.
     */
    private FileSizeErrorState errorState = FileSizeErrorState.ERR_NONE;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        log.trace("");

        binding = SizeLimitBinding.inflate(getLayoutInflater());

        final FileSizeDialogFragment fragment = this;
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(AppResources.StringIds.FILE_SIZE_TITLE)
                .setMessage((CharSequence) null)
                .setView(binding.getRoot())
                .setNegativeButton(Res.Style.CANCEL, (dialog13, which) -> {
                })
                .setPositiveButton(Res.Style.OK, (dialog1, which) -> {
                    // The text is parsed again here and not taken from the validator. If parsing
                    // throws, nothing is saved and the listener is not called, but the dialog
                    // still closes as usual for a positive button.
                    String newSize = fragment.binding.sizeLimitEdit.getText().toString().trim();
                    try {
                        int value = Integer.parseInt(newSize);
                        fragment.preferenceEditor.setRecordingSize(fragment.isFileSizeEnabled,value);
                        ClickListener clickListener = fragment.clickListener;
                        if (clickListener!=null) {
                            clickListener.onClick(dialog1, which, fragment.isFileSizeEnabled);
                        }
                    } catch (Exception e) {}

                })
                .create();


        // Attached on show, when getDialog() returns this AlertDialog and its positive button
        // exists for updateButton to toggle.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                new InputValidator<String>(fragment.binding.sizeLimitEdit) {
                    private void updateButton() {
                        // A failed button lookup is logged and leaves OK in its previous state.
                        switch (errorState) {
                        case ERR_OK:
                                binding.sizeLimitHints.setTextColor(Color.parseColor("#999999"));
                                try {
                                    ((AlertDialog) fragment.getDialog())
                                            .getButton(DialogInterface.BUTTON_POSITIVE)
                                            .setEnabled(true);
                                } catch (Exception e) {
                                    log.error("Exception:\n", e);
                                }
                                 break;
                            case ERR_OVERFLOW:
                            case ERR_BAD_FORMAT:
                                binding.sizeLimitHints.setTextColor(Color.parseColor("#E02020"));
                                try {
                                    ((AlertDialog) fragment.getDialog())
                                            .getButton(DialogInterface.BUTTON_POSITIVE)
                                            .setEnabled(false);
                                } catch (Exception e) {
                                    log.error("Exception:\n", e);
                                }
                                break;
                            default:
                                binding.sizeLimitHints.setTextColor(Color.parseColor("#999999"));
                                try {
                                    ((AlertDialog) fragment.getDialog())
                                            .getButton(DialogInterface.BUTTON_POSITIVE)
                                            .setEnabled(false);
                                } catch (Exception e) {
                                    log.error("Exception:\n", e);
                                }
                                break;
                        }
                    }

                    private void setErrorState(FileSizeErrorState errorState) {
                        // Only a real change of state recolours and toggles. Because validate
                        // never sets ERR_NONE, the first validation always applies.
                        if (fragment.errorState != errorState) {
                            fragment.errorState = errorState;
                            updateButton();
                        }
                    }

                    @Override
                    protected void onValidate(boolean valid) {

                    }

                    @Override
                    protected boolean validate(String text) {
                        // An empty field is not accepted here, because parseInt("") throws and
                        // yields ERR_BAD_FORMAT.
                        if (text == null) {
                            setErrorState(FileSizeErrorState.ERR_BAD_FORMAT);
                            return false;
                        }

                        text = text.trim();
                       try {
                            // For example, " 250 " trims to 250 and is ERR_OK, while "2.5" throws
                            // and is ERR_BAD_FORMAT.
                            int size = Integer.parseInt(text);
                            if ((size <= MAX_SIZE) && (size >= MIN_SIZE)) {
                                setErrorState(FileSizeErrorState.ERR_OK);
                                return true;
                            } else {
                                setErrorState(FileSizeErrorState.ERR_OVERFLOW);
                                return false;
                            }
                        } catch (Exception e) {
                            setErrorState(FileSizeErrorState.ERR_BAD_FORMAT);
                            return false;
                        }
                    }
                };
            }

        } );

        // Enter submits the dialog when the input is valid
        View.OnKeyListener onKeyListener = (view, keyCode, event) -> {
            // Only the key release acts, and returning false lets the field still handle the event
            // itself.
            if ((keyCode == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_UP) {
                if (FileSizeErrorState.ERR_OK != errorState) {
                    binding.sizeLimitEdit.requestFocus();
                } else {
                    try {
                        ((AlertDialog) fragment.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                    } catch (Exception e) {
                    }
                }
            }
            return false;
        };
        binding.sizeLimitEdit.setOnKeyListener(onKeyListener);
        // Skipped when onCreate returned early without an account, which leaves the field blank.
        if (preferenceEditor != null) {
            binding.sizeLimitEdit.setText(String.valueOf(preferenceEditor.getRecordingSize(isFileSizeEnabled)));
            // Places the cursor after the prefilled number so typing appends.
            binding.sizeLimitEdit.setSelection(String.valueOf(preferenceEditor.getRecordingSize(isFileSizeEnabled)).length());
        }

        return dialog;
    }

    /**
     * Has to be set on each instance that should report saves.
     */
    public void setClickListener(ClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Called only after a successful parse and save, with the dialog, the button and the flag from
     * Arguments.
     */
    public interface ClickListener {
        void onClick(DialogInterface dialog, int which, boolean isSOST);
    }
}
