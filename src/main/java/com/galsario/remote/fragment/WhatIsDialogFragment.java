/*
 * Shows a plain dialog with the upgrade_whatis layout and an OK button that closes it. onCreate
 * sets the no-title style before onCreateDialog builds the AlertDialog with its title, view and
 * button.
 */
package com.galsario.remote.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.galsario.remote.pad.v2.R;

public class WhatIsDialogFragment extends DialogFragment {
        /**
         * Public tag for showing this dialog through a FragmentManager and finding it again by
         * tag.
         */
        public static final String WHAT_IS_TAG = "DIALOG_WHAT_IS_TAG";

        public WhatIsDialogFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            LayoutInflater factory = LayoutInflater.from(getActivity());
            // Inflated with a null parent because the AlertDialog supplies the container for the
            // content view.
            View view = factory.inflate(R.layout.upgrade_whatis, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.upgrade_whatis_title1)
                    .setView(view)
                    .setCancelable(true)
                                .setNegativeButton(
                                        getString(R.string.ok_button),
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                // OK only dismisses; since the builder is
                                                // cancelable, a back press closes the dialog as
                                                // well.
                                                dialog.dismiss();
                                            }

                                        });

            return builder.create();
        }
    }
