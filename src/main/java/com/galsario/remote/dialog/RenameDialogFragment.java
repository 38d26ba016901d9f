/*
 * Shows a rename dialog with a text field, rule indicators and OK/Cancel buttons, and hands the
 * chosen name back to the caller. The factory methods put the starting name, title, hint, preset
 * error text and the two rule switches into the argument Bundle. onCreateDialog reads them, builds
 * the view binding, and attaches an InputValidator that trims the text and records the failing
 * rules in an ErrorTracker. Each change in that set of failures refreshes the rule icons, the
 * field's error text and whether OK is enabled. On OK, a name that differs from the starting one
 * goes to the OnRenameListener if one is set, and otherwise to a fragment result under
 * FRAGMENT_TAG.
 */
package com.galsario.remote.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.galsario.remote.AppResources;
import com.galsario.remote.form.InputValidator;
import com.galsario.remote.utils.ObjectsExt;

import app.ui.binding.RenameRulesBinding;

import app.resources4.Res;

import java.util.EnumSet;
import java.util.Set;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RenameDialogFragment extends DialogFragment {
    private final Logger LOG = LoggerFactory.getLogger("ST-View");

    public final static String FRAGMENT_TAG = "RenameDialogFragment";

    /**
     * Upper bound on the trimmed name length, enforced only while limitLength is true.
     */
    private final static int MAX_LENGTH = 64;

    /**
     * Any one of these characters anywhere in the trimmed name marks it as badly formatted, but
     * only while checkPattern is true.
     */
    private final static Pattern INVALID_CHARS = Pattern.compile("[<>,;:\"*+=|?]");
    private InputValidator<String> nameValidator;
    /**
     * Both rules default to on. onCreateDialog overrides a rule only when the arguments contain
     * its key, so newInstance and newInstanceWithOptions leave length limiting on.
     */
    private boolean checkPattern = true;
    private boolean limitLength = true;

    private RenameRulesBinding binding;

    public interface OnRenameListener {
        void onNameSelected(String name);
    }

    /**
     * Stores only the starting name, so the dialog uses the default rename title and both rules
     * stay on. The listener is kept on this instance, not in the Bundle.
     */
    public static RenameDialogFragment newInstance(String name, OnRenameListener listener) {
        Bundle args = new Bundle();
        args.putString("name", name);

        final RenameDialogFragment fragment = new RenameDialogFragment();
        fragment.setListener(listener);
        fragment.setArguments(args);
        fragment.setCancelable(true);

        return fragment;
    }

    /**
     * An empty name, hint or error is left out of the Bundle, so onCreateDialog finds no key for
     * it. The title is always stored, even when it is null.
     */
    public static RenameDialogFragment newInstanceWithOptions(String name, String title, String hint, String error,
                                                              OnRenameListener listener, boolean checkPattern) {
        Bundle args = new Bundle();
        if (!TextUtils.isEmpty(name)) {
            args.putString("name", name);
        }

        args.putString("title", title);

        if(!TextUtils.isEmpty(hint)) {
            args.putString("hint", hint);
        }

        if (!TextUtils.isEmpty(error)) {
            args.putString("error", error);
        }
        args.putBoolean(KEY_PATTERN, checkPattern);

        final RenameDialogFragment fragment = new RenameDialogFragment();
        fragment.setListener(listener);
        fragment.setArguments(args);
        fragment.setCancelable(true);

        return fragment;
    }

    /**
     * Same as newInstanceWithOptions, but also stores whether the length limit applies.
     */
    public static RenameDialogFragment newInstanceWithLimit(String name, String title, String hint, String error,
                                                            OnRenameListener listener, boolean checkPattern, boolean limitLength) {
        Bundle args = new Bundle();
        if (!TextUtils.isEmpty(name)) {
            args.putString("name", name);
        }

        args.putString("title", title);

        if(!TextUtils.isEmpty(hint)) {
            args.putString("hint", hint);
        }

        if (!TextUtils.isEmpty(error)) {
            args.putString("error", error);
        }
        args.putBoolean(KEY_PATTERN, checkPattern);
        args.putBoolean(KEY_LIMIT_LENGTH, limitLength);

        final RenameDialogFragment fragment = new RenameDialogFragment();
        fragment.setListener(listener);
        fragment.setArguments(args);
        fragment.setCancelable(true);

        return fragment;
    }

    /**
     * Null after the framework recreates the fragment unless setListener is called again. In that
     * case the OK handler falls back to publishing a fragment result.
     */
    @Nullable
    private OnRenameListener listener;

    public static final String KEY_PATTERN = "PATTERN";
    public static final String KEY_LIMIT_LENGTH = "LIMIT_LENGTH";

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        binding = RenameRulesBinding.inflate(getLayoutInflater(), null, false);
        // The validator reads checkPattern and limitLength each time it runs, so the values set
        // further down in this method apply to every later validation.
        nameValidator = new InputValidator<String>(binding.renameEditText.getEditText()) {


            // Holds the set of currently failing rules between validations; it is created on first
            // use.
            private ErrorTracker errorTracker;

            @NonNull
            private ErrorTracker getErrorTracker() {
                if (errorTracker == null) {
                    errorTracker = new ErrorTracker();
                }
                return errorTracker;
            }

            // Runs when the set of failing rules changes, and again when the dialog is shown. It
            // returns early while the dialog or its positive button does not exist yet.
            @Override
            public void onErrorsChanged() {
                super.onErrorsChanged();


                AlertDialog dialog = (AlertDialog) getDialog();
                View positiveButton = null;
                if (dialog != null) {
                    positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                }

                if (positiveButton == null) {
                    return;
                }

                final ErrorTracker errorTracker = getErrorTracker();

                boolean tooShort = errorTracker.hasError(ValidationError.ERR_TOO_SHORT);
                boolean tooLong = errorTracker.hasError(ValidationError.ERR_TOO_LONG);
                boolean badFormat = errorTracker.hasError(ValidationError.ERR_BAD_FORMAT);
                boolean noError = !errorTracker.hasErrors();

                // Rule 1 covers length and rule 2 covers format; an activated icon means that rule
                // currently passes.
                binding.signRule1Icon.setActivated(!(tooShort || tooLong));
                binding.signRule2Icon.setActivated(!badFormat);

                // Only one message is shown, and the too-long message takes priority. An empty
                // field sets both too-short and bad-format, and the !tooShort test keeps the
                // format message from showing. For "" both icons go inactive, the error is cleared
                // and OK is disabled. For "a;b" with checkPattern on, only bad-format is set, so
                // rule 1 stays active, the format message shows and OK is disabled.
                if (tooLong) {
                    binding.renameEditText.setError(getString(AppResources.StringIds.rename_error_too_long));
                } else if (badFormat && !tooShort) {
                    binding.renameEditText.setError(getString(AppResources.StringIds.rename_error_bad_format));
                } else {
                    binding.renameEditText.setError(null);
                    binding.renameEditText.setErrorEnabled(false);
                }

                positiveButton.setEnabled(noError);
            }

            @Override
            protected boolean validate(@NonNull final String data) {
                final ErrorTracker tracker = getErrorTracker();

                // Leading and trailing spaces are ignored by every rule, so "  x  " counts as
                // length 1.
                String fixedName = data.trim();

                boolean errTooShort = TextUtils.isEmpty(fixedName);
                boolean errTooLong = (fixedName.length() > MAX_LENGTH) && limitLength;
                // An empty name also counts as badly formatted, so the format rule fails for an
                // empty field even when checkPattern is false.
                boolean errBadFormat = (fixedName.length() == 0) || checkPattern && INVALID_CHARS.matcher(fixedName).find();

                // The single | evaluates all three updates, so every rule is recorded even after
                // an earlier one reports a change. onErrorsChanged then runs once if any of them
                // changed the set.
                if (tracker.updateError(ValidationError.ERR_TOO_SHORT, errTooShort)
                        | tracker.updateError(ValidationError.ERR_TOO_LONG, errTooLong)
                        | tracker.updateError(ValidationError.ERR_BAD_FORMAT, errBadFormat)) {
                    onErrorsChanged();
                }

                return !tracker.hasErrors();
            }
        };

        String title = getString(AppResources.StringIds.rename_title);
        final Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(KEY_PATTERN)) {
                checkPattern = args.getBoolean(KEY_PATTERN);
            }
            if (args.containsKey(KEY_LIMIT_LENGTH)) {
                limitLength = args.getBoolean(KEY_LIMIT_LENGTH);
            }
            // Set after the rules are read, so the name is first validated by the dialog's own rules.
            setName(args.getString("name"));
            // The explanation row for each rule is hidden when that rule is switched off.
            binding.patternLayout.setVisibility(checkPattern ? View.VISIBLE : View.GONE);
            binding.lengthLayout.setVisibility(limitLength ? View.VISIBLE : View.GONE);

            if (args.containsKey("title")) {
                title = args.getString("title");
            }
            if (args.containsKey("hint")) {
                binding.renameEditText.setHint(args.getString("hint"));
            }
            if (args.containsKey("error")) {
                // A preset error is shown as given. onShow then skips its first refresh so that
                // this text is not cleared straight away.
                binding.renameEditText.setError(args.getString("error"));
            }
        }

        final Dialog dialog = new AlertDialog.Builder(getActivity(), Res.Color2.dialog_theme)
                .setTitle(title)
                .setView(binding.getRoot())
                .setCancelable(false)
                .setPositiveButton(getString(AppResources.StringIds.rename_ok), (dlg, which) -> {
                    // Compares the raw field text, not the trimmed text, with the starting name
                    // from the arguments; when the two are equal, nothing is delivered.
                    String oldName = null;
                    if (args != null) {
                        oldName = args.getString("name");
                    }

                    String newName = binding.renameEditText.getEditText().getText().toString();
                    if (!ObjectsExt.nullSafeEquals(oldName, newName)) {
                        if (listener != null) {
                            listener.onNameSelected(newName);
                        } else {
                            // With no listener, the name is published through the parent
                            // FragmentManager, using FRAGMENT_TAG both as the request key and as
                            // the key inside the result Bundle.
                            Bundle result = new Bundle();
                            result.putString(FRAGMENT_TAG, newName);
                            getParentFragmentManager().setFragmentResult(FRAGMENT_TAG, result);
                        }
                    }

                })
                .setNegativeButton(getString(AppResources.StringIds.rename_cancel), (dialog1, which) -> {

                })
                .create();

        // Focuses the field and runs one refresh, so the icons, error text and OK button match the
        // current failures as soon as the dialog appears.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                binding.renameEditText.requestFocus();
                if (nameValidator != null) {
                    if (!args.containsKey("error")) {
                        nameValidator.onErrorsChanged();
                    }
                }
            }
        });

        return dialog;
    }

    @androidx.annotation.UiThread
    public void setName(String name) {
        // Does nothing before onCreateDialog has created the binding, or when the name is null or
        // empty; otherwise it replaces the field's text.
        if (binding != null && !TextUtils.isEmpty(name)) {
            binding.renameEditText.getEditText().setText(name);
        }
    }

    private enum ValidationError {
        ERR_TOO_SHORT,  // Invalid minimum length
        ERR_TOO_LONG, // Invalid maximum length
        ERR_BAD_FORMAT  // Invalid format
    }

    /**
     * Wraps an EnumSet of failing rules. addError, clearError and therefore updateError return
     * true only when the set actually changed, which lets validate skip redundant refreshes.
     */
    private static class ErrorTracker {
        private final Set<ValidationError> errors;

        ErrorTracker() {
            this.errors = EnumSet.noneOf(ValidationError.class);
        }

        private boolean clearError(@NonNull final ValidationError error) {
            return errors.remove(error);
        }

        private boolean updateError(@NonNull final ValidationError error, boolean hasError) {
            return hasError ? addError(error) : clearError(error);
        }

        private boolean hasErrors() {
            return !errors.isEmpty();
        }

        private boolean hasError(@NonNull final ValidationError error) {
            return errors.contains(error);
        }

        private boolean addError(@NonNull final ValidationError error) {
            return errors.add(error);
        }

        public Set<ValidationError> getErrors() {
            return errors;
        }
    }

    public void setListener(OnRenameListener listener) {
        this.listener = listener;
    }
}
