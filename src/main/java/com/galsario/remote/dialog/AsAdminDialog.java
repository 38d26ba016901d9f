/*
 * Shows a non-cancelable alert with a three-option radio group and reports the choice to the
 * parent fragment manager as a fragment result under TAG. The checked button maps to selectedIndex
 * 0, 1 or 2. OK sends an AsAdminResult with that index and positive true, and Cancel sends the
 * same index with positive false. The index is saved under "index" and read back in
 * onCreateDialog, so a recreated dialog re-checks the same option.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Button;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.ui.binding.InputModeBinding;

import com.galsario.remote.R;

import java.io.Serializable;

public class AsAdminDialog extends DialogFragment {
    public static final String TAG = "AS_ADMIN_DIALOG_TAG";

    /**
     * Index of the checked option. It starts at 0, so the first option is preselected when nothing
     * was saved.
     */
    private Integer selectedIndex = 0;

    private InputModeBinding binding;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The containsKey test keeps the default 0 when onSaveInstanceState stored no index.
        if (savedInstanceState != null && savedInstanceState.containsKey("index")) {
            selectedIndex = savedInstanceState.getInt("index", 0);
        }
        binding = InputModeBinding.inflate(getLayoutInflater(), null, false);
        // This is registered before the initial check below, so the listener also runs for the
        // preselected option. At that point getDialog() is still null, so only selectedIndex
        // changes.
        binding.admin.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id outside the three options leaves selectedIndex as it was.
                if (checkedId == R.id.as_admin_first_option) {
                    selectedIndex = 0;
                } else if (checkedId == R.id.as_admin_second_option) {
                    selectedIndex = 1;
                } else if (checkedId == R.id.as_admin_third_option) {
                    selectedIndex = 2;
                }

                if (selectedIndex != null) {
                    Button btnPositive = null;

                    // The cast holds because onCreateDialog builds the dialog with
                    // AlertDialog.Builder.
                    AlertDialog dialog = (AlertDialog) getDialog();
                    if (null != dialog) {
                        btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    }

                    if (null != btnPositive) {
                        btnPositive.setEnabled(true);
                    }
                }
            }
        });
        // Checks the button matching the restored or default index; any other value checks
        // nothing.
        switch (selectedIndex) {
            case 0:
                binding.admin.check(R.id.as_admin_first_option);
                break;
            case 1:
                binding.admin.check(R.id.as_admin_second_option);
                break;
            case 2:
                binding.admin.check(R.id.as_admin_third_option);
                break;
        }

        // setCancelable(false) below keeps back presses and outside touches from dismissing, so
        // the result arrives through one of the two buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), common.R.style.alert_dialog);
        builder.setPositiveButton(common.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (selectedIndex != null) {
                    final AsAdminResult result = new AsAdminResult(selectedIndex, true);
                    getParentFragmentManager().setFragmentResult(TAG, result.toBundle());
                }
            }
        }).setNegativeButton(common.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final AsAdminResult result = new AsAdminResult(selectedIndex, false);
                getParentFragmentManager().setFragmentResult(TAG, result.toBundle());
            }
        }).setTitle(R.string.as_admin_title).setView(binding.getRoot()).setCancelable(false);

        AlertDialog dialog = builder.create();

        if (null != dialog) {
            Button btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

            if (null != btnPositive && null == selectedIndex) {
                btnPositive.setEnabled(false);
            }
        }


        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();

        Button btnPositive = null;
        AlertDialog dialog = (AlertDialog) getDialog();
        if (null != dialog) {
            btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        }

        if (null != btnPositive && null == selectedIndex) {
            btnPositive.setEnabled(false);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        if (selectedIndex != null)
            outState.putInt("index", selectedIndex);
        super.onSaveInstanceState(outState);
    }

    /**
     * Result payload where type is the selected index (0 to 2) and positive is true for OK, false
     * for Cancel. It is stored under the class's canonical name, so toBundle and fromBundle share
     * that key, and fromBundle returns null for a bundle without it.
     */
    public static class AsAdminResult implements Serializable {
        public final int type;
        public final boolean positive;

        public AsAdminResult(int type, boolean positive) {
            this.type = type;
            this.positive = positive;
        }

        public static AsAdminResult fromBundle(@NonNull Bundle bundle) {
            return (AsAdminResult) bundle.getSerializable(AsAdminResult.class.getCanonicalName());
        }

        public Bundle toBundle() {
            final Bundle bundle = new Bundle();
            bundle.putSerializable(AsAdminResult.class.getCanonicalName(), this);
            return bundle;
        }

    }
}
