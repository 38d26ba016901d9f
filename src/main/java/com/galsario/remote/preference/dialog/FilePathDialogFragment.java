/*
 * Shows a dialog for editing a recording folder name, displayed after a parent path prefix, and
 * stores it in per-account UserPrefs under the flag carried in Arguments. newInstance packs an
 * Arguments into the fragment's bundle. onCreate unpacks it and builds UserPrefs for the current
 * account, or starts the login flow and finishes the activity when there is no account. Once the
 * dialog is shown, an InputValidator checks the name with isValidName and keeps OK and an error
 * hint in step with the result. OK saves the trimmed name and then notifies an optional
 * ClickListener.
 */
package com.galsario.remote.preference.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.resources4.Res;
import app.ui.binding.PathBinding;

import com.galsario.remote.AccountItem;
import com.galsario.remote.AppResources;
import com.galsario.remote.LogoutMode;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.form.InputValidator;
import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FilePathDialogFragment extends DialogFragment {
    public static final String FILE_PATH_ARG = "DialogFragmentFilePath";
    private final Logger log = LoggerFactory.getLogger("ST-View");

    private PathBinding binding;
    private UserPrefs preferenceEditor;
    /**
     * Copied from Arguments.sos. It selects which recording folder setting is read and written,
     * and it is passed on to the ClickListener.
     */
    private boolean isFilePathEnabled;
    /**
     * Parent path shown before the editable name. A value StringUtils.isEmpty reports as empty
     * falls back to the external storage directory.
     */
    private String filePath;

    /**
     * Held only in this field and not in the bundle, so an instance that never got
     * setClickListener saves the folder without notifying anyone.
     */
    private ClickListener clickListener;

    /**
     * Stored whole as one serializable bundle entry whose key is the canonical class name, so
     * writer and reader always agree on the key.
     */
    public static class Arguments implements Serializable {

        private final boolean sos;
        private final String parentPath;

        public Arguments(boolean sos, String parentPath) {
            this.sos = sos;
            this.parentPath = parentPath;
        }

        /**
         * Returns null when the bundle has no entry under the key, and onCreate reads the fields
         * directly, so the fragment has to be created through newInstance.
         */
        public static Arguments fromBundle(@NonNull Bundle bundle) throws IllegalArgumentException {
            return (Arguments) bundle.getSerializable(Arguments.class.getCanonicalName());
        }

        public void toBundle(@NonNull Bundle bundle) {
            bundle.putSerializable(Arguments.class.getCanonicalName(), this);
        }
    }

    public static Fragment newInstance(@NonNull Arguments arguments) {
        Fragment fragment = new FilePathDialogFragment();
        Bundle bundle = new Bundle();
        arguments.toBundle(bundle);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Accepts any non-null path whose canonical form can be computed. This checks only that the
     * path resolves; the file does not have to exist.
     */
    public static boolean isValidPath(@Nullable String path) {
        if (path == null) {
            return false;
        }
        final File file = new File(path);
        try {
            // Throws when the path cannot be resolved
            file.getCanonicalPath();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Rejects just the exact names ".", "..", "*" and "/" and any name containing "//". So "a/b"
     * and "..." pass while "a//b" fails, and a name StringUtils.isEmpty reports as empty is valid.
     */
    public static boolean isValidName(@Nullable String name) {
        if (StringUtils.isEmpty(name)) {
            return true;
        } else if (".".equals(name)
                || "..".equals(name)
                || "*".equals(name)
                || "/".equals(name)
                || name.contains("//")) {
            return false;
        }

        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RemoteApp remoteApp = ((RemoteApp) getActivity().getApplication());

        AccountItem account = remoteApp.getAppComponent().getSettings();
        // Without an account there is no key for UserPrefs, so the user is sent to login and the
        // host activity is closed. The early return leaves preferenceEditor null and the arguments
        // unread, which onCreateDialog checks before prefilling.
        if (account == null) {
            ((RemoteApp) getActivity().getApplicationContext()).startLoginActivity(LogoutMode.LOGOUT_AND_AUTO_LOGIN);
            getActivity().finish();
            return;
        }

        preferenceEditor = new UserPrefs(getActivity().getApplicationContext(), account);
        Arguments arguments = Arguments.fromBundle(getArguments());
        this.isFilePathEnabled = arguments.sos;
        this.filePath = arguments.parentPath;

    }

    /**
     * ERR_NONE is only the starting value. validate switches between ERR_OK and ERR_BAD_FORMAT,
     * and ERR_OK is the one state that enables OK and lets Enter submit.
     */
    enum ErrorState {ERR_NONE, ERR_BAD_FORMAT, ERR_OK};

    /**
     * Kept on the fragment so the validator and the Enter key listener, which are separate
     * objects, read the same state.
     */
    private ErrorState errorState = ErrorState.ERR_NONE;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        binding = PathBinding.inflate(getLayoutInflater());

        // For example, a filePath of "/data/rec" shows "/data/rec/" as the fixed prefix. Only the
        // name typed after it is saved.
        binding.pathParent.setText(StringUtils.isEmpty(filePath)
                ? Environment.getExternalStorageDirectory().getPath() + "/"
                : filePath + "/");

        final FilePathDialogFragment fragment = this;
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(AppResources.StringIds.FILE_PATH_TITLE)
                .setMessage((CharSequence) null)
                .setView(binding.getRoot())
                .setNegativeButton(Res.Style.CANCEL,(dialog1, which) -> {
                } )
                .setPositiveButton(Res.Style.OK, (dialog12, which) -> {
                    String newPath = fragment.binding.pathFolder.getText().toString().trim();
                    // Saves only the trimmed folder name, without the prefix, under the
                    // isFilePathEnabled flag. The same flag then goes to the listener together
                    // with the dialog and button.
                    fragment.preferenceEditor.setRecordingFolder(fragment.isFilePathEnabled, newPath);
                    ClickListener clickListener = fragment.clickListener;
                    if (clickListener!=null) {
                        clickListener.onClick(dialog12, which, fragment.isFilePathEnabled);
                    }
                })
                .create();

        // Attached on show, when getDialog() returns this AlertDialog and its positive button
        // exists for updateButton to toggle.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                new InputValidator<String>(fragment.binding.pathFolder) {
                    private void updateButton() {
                        // The hint view is visible only for ERR_BAD_FORMAT. Failures in the button
                        // lookup are logged and leave the button unchanged.
                        switch (errorState) {
                            case ERR_OK:
                                binding.hints.setVisibility(View.GONE);
                                try {
                                    ((AlertDialog) fragment.getDialog())
                                            .getButton(DialogInterface.BUTTON_POSITIVE)
                                            .setEnabled(true);
                                } catch (Exception e) {
                                    log.error("Exception:\n", e);
                                }
                                break;
                            case ERR_BAD_FORMAT:
                                binding.hints.setVisibility(View.VISIBLE);
                                try {
                                    ((AlertDialog) fragment.getDialog())
                                            .getButton(DialogInterface.BUTTON_POSITIVE)
                                            .setEnabled(false);
                                } catch (Exception e) {
                                    log.error("Exception:\n", e);
                                }
                                break;
                            default:
                                binding.hints.setVisibility(View.GONE);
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

                    private void setErrorState(ErrorState errorState) {
                        // Only a change of state touches the views. Because validate never sets
                        // ERR_NONE, the first validation always applies.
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
                        // A null text is invalid, unlike an empty one, which isValidName accepts.
                        if (text == null) {
                            setErrorState(ErrorState.ERR_BAD_FORMAT);
                            return false;
                        }

                        // Trimmed before checking, so " .. " is rejected just like "..".
                        text = text.trim();
                        if (isValidName(text)) {
                            setErrorState(ErrorState.ERR_OK);
                            return true;
                        } else {
                            setErrorState(ErrorState.ERR_BAD_FORMAT);
                            return false;
                        }
                    }
                };
            }

        } );

        // Enter submits the dialog when the input is valid
        View.OnKeyListener onKeyListener = (view, keyCode, event) -> {
            // Only the key release acts, so one press is handled once. Returning false leaves the
            // event unconsumed for the field's own handling.
            if ((keyCode == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_UP) {
                if (ErrorState.ERR_OK != errorState) {
                    binding.pathFolder.requestFocus();
                } else {
                    try {
                        ((AlertDialog) fragment.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                    } catch (Exception e) {
                    }
                }
            }
            return false;
        };
        binding.pathFolder.setOnKeyListener(onKeyListener);
        // Skipped when onCreate returned early without an account, which leaves the field blank.
        if (preferenceEditor != null) {
            binding.pathFolder.setText(preferenceEditor.getRecordingFolder(isFilePathEnabled));
            // Places the cursor after the prefilled name so typing appends to it.
            binding.pathFolder.setSelection(preferenceEditor.getRecordingFolder(isFilePathEnabled).length());
        }

        return dialog;
    }
    /**
     * Has to be called on each instance that should report saves, since the listener is not kept
     * in the arguments.
     */
    public void setClickListener(ClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Called after the folder has been saved, with the dialog, the pressed button and the flag
     * from Arguments.
     */
    public interface ClickListener {
        void onClick(DialogInterface dialog, int which, boolean isSOST);
    }
}
