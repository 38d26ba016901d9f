/*
 * Shows a dialog for editing a timeout in seconds, limited to 0 through 120, in the
 * application-wide AppPreferences. OK stores the field's trimmed text as a string. When the dialog
 * appears, an InputValidator sorts each input into an error state on the fragment, which recolours
 * the hint and toggles OK. The Enter key listener uses the same state to either click OK or
 * refocus the field. The layout's price-change field is hidden, and an empty input counts as
 * valid.
 */
package com.galsario.remote.preference.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.resources4.Res;
import app.ui.binding.TimeLimitBinding2;

import com.galsario.remote.AppResources;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.form.InputValidator;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.preference.AppPreferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuicTimeDialogFragment extends DialogFragment {
    public static final String QUIC_TIME_LIMIT_ARG = "DialogFragmentQuicTimeLimit";
    private final Logger log = LoggerFactory.getLogger("ST-View");

    /**
     * Inclusive bounds: "120" passes, "121" and "-1" become ERR_OVERFLOW, and numbers beyond the
     * int range fail to parse and become ERR_BAD_FORMAT.
     */
    private static final int MIN_TIME = 0;
    private static final int MAX_TIME = 120;

    private TimeLimitBinding2 binding;
    private AppPreferences preferenceProvider;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken from the application object, so this edits app-level preferences. It must be set
        // before onCreateDialog reads it to prefill the field.
        preferenceProvider = ((RemoteApp) getContext().getApplicationContext()).getAppPrefs();
    }

    /**
     * ERR_NONE is only the starting value. Once updateButton has run, only ERR_OK enables OK, and
     * only ERR_OK lets Enter submit.
     */
    enum QuicTimeErrorState {ERR_NONE, ERR_OVERFLOW, ERR_BAD_FORMAT, ERR_OK};

    /**
     * Kept on the fragment so the validator and the Enter key listener, which are separate
     * objects, share it.
     */
    private QuicTimeErrorState errorState = QuicTimeErrorState.ERR_NONE;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        log.trace("");

        binding = TimeLimitBinding2.inflate(getLayoutInflater());
        // the rule above the field and the unit after it; the layout's other field is the price-change dialog's
        binding.timeLimitHints.setText(R.string.settings_quic_timeout_hint);
        binding.unit.setText(R.string.settings_seconds);
        binding.getRoot().findViewById(R.id.time_price_change_edit).setVisibility(View.GONE);

        final QuicTimeDialogFragment fragment = this;
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(AppResources.StringIds.QUIC_TIME_TITLE)
                .setMessage((CharSequence) null)
                .setView(binding.getRoot())
                .setNegativeButton(Res.Style.CANCEL, (dialog13, which) -> {
                })
                .setPositiveButton(Res.Style.OK, (dialog1, which) -> {
                    // Stored as a string without being parsed again, so an empty field is saved as
                    // empty text.
                    String newSize = fragment.binding.timeLimitEdit.getText().toString().trim();
                   fragment.preferenceProvider.setTimeoutSeconds(newSize);
                })
                .create();


        // Attached on show, when getDialog() returns this AlertDialog and its positive button
        // exists for updateButton to toggle.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                new InputValidator<String>(fragment.binding.timeLimitEdit) {
                    private void updateButton() {
                        // A failed button lookup is logged and leaves OK in its previous state.
                        switch (errorState) {
                        case ERR_OK:
                                binding.timeLimitHints.setTextColor(Color.parseColor("#999999"));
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
                                binding.timeLimitHints.setTextColor(Color.parseColor("#E02020"));
                                try {
                                    ((AlertDialog) fragment.getDialog())
                                            .getButton(DialogInterface.BUTTON_POSITIVE)
                                            .setEnabled(false);
                                } catch (Exception e) {
                                    log.error("Exception:\n", e);
                                }
                                break;
                            default:
                                binding.timeLimitEdit.setTextColor(Color.parseColor("#999999"));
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

                    private void setErrorState(QuicTimeErrorState errorState) {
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
                        // An empty field is valid and keeps OK enabled.
                        if (TextUtils.isEmpty(text)) {
                            setErrorState(QuicTimeErrorState.ERR_OK);
                            return true;
                        }
                        text = text.trim();
                       try {
                            // For example, "30" is ERR_OK, while "1.5" or "30s" make parseInt
                            // throw and become ERR_BAD_FORMAT.
                            int size = Integer.parseInt(text);
                            if ((size <= MAX_TIME) && (size >= MIN_TIME)) {
                                setErrorState(QuicTimeErrorState.ERR_OK);
                                return true;
                            } else {
                                setErrorState(QuicTimeErrorState.ERR_OVERFLOW);
                                return false;
                            }
                        } catch (Exception e) {
                            setErrorState(QuicTimeErrorState.ERR_BAD_FORMAT);
                            return false;
                        }
                    }
                };
            }

        } );

        // Enter submits the dialog when the input is valid
        View.OnKeyListener onKeyListener = (view, keyCode, event) -> {
            // Only the key release acts, so one press is handled once. Returning false leaves the
            // event for the field's own handling.
            if ((keyCode == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_UP) {
                if (QuicTimeErrorState.ERR_OK != errorState) {
                    binding.timeLimitEdit.requestFocus();
                } else {
                    try {
                        ((AlertDialog) fragment.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                    } catch (Exception e) {
                    }
                }
            }
            return false;
        };
        binding.timeLimitEdit.setOnKeyListener(onKeyListener);
        // Prefills the stored seconds before the dialog is shown, with the cursor placed after the
        // value.
        binding.timeLimitEdit.setText(String.valueOf(preferenceProvider.getTimeoutSeconds()));
        binding.timeLimitEdit.setSelection(String.valueOf(preferenceProvider.getTimeoutSeconds()).length());

        return dialog;
    }

}
