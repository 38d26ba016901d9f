/*
 * Offers the user an upgrade to a separate business app, either by opening that app or its store
 * listing. onCreateDialog checks the installed packages for the business app and picks the
 * upgrade_open or upgrade_install label for the negative button. onClick serves both buttons and
 * reads that same flag. The negative path passes the account and password from UpgradeArgs to the
 * installed app through an app link, or opens the store page, and then finishes the host activity.
 * The positive path only notifies the OnUpgradeListener.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.galsario.remote.AppResources;
import com.galsario.remote.applink.AppLink;
import com.galsario.remote.applink.StandardAppLink;

import java.io.Serializable;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpgradeToStbDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    public final static String TAG = "UpgradeToStbDialogFragment";

    /**
     * Bundle key holding the whole UpgradeArgs as one Serializable.
     */
    private static final String KEY_DATA = "data";
    private OnUpgradeListener upgradeListener;
    /**
     * Set in onCreateDialog and read in onClick, so it reflects whether the app was installed when
     * the dialog was built.
     */
    private boolean businessInstalled = false;
    private static final Logger LOG = LoggerFactory.getLogger("ST-Main");

    /**
     * The setters return this so a caller can chain the account, the password and createFragment.
     */
    public static class UpgradeArgs implements Serializable {
        private String account, password;

        public UpgradeArgs setAccount(String account) {
            this.account = account;
            return this;
        }

        public UpgradeArgs setPassword(String password) {
            this.password = password;
            return this;
        }

        public final UpgradeToStbDialogFragment createFragment() {

            final UpgradeToStbDialogFragment fragment = new UpgradeToStbDialogFragment();
            final Bundle args = new Bundle();
            args.putSerializable(KEY_DATA, this);

            fragment.setArguments(args);

            return fragment;
        }
    }

    public interface OnUpgradeListener {
        void onConfirm();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Check whether the business app is already installed
        final PackageManager pm = getActivity().getPackageManager();
        // Flags 0 asks for basic package info only; the loop stops at the first matching package
        // name.
        List<PackageInfo> packs = pm.getInstalledPackages(0);
        if (packs != null) {
            for (PackageInfo pi : packs) {
                if (pi.packageName.equals("com.galsario.remote.business")) {
                    businessInstalled = true;
                    break;
                }
            }
        }

        // The negative button carries the open-or-install action, and the positive button carries
        // the confirm action.
        return new AlertDialog.Builder(getActivity())
                .setTitle(AppResources.StringIds.upgrade_title)
                .setMessage(AppResources.StringIds.upgrade_message)
                .setNegativeButton(businessInstalled ? AppResources.StringIds.upgrade_open : AppResources.StringIds.upgrade_install, this)
                .setPositiveButton(AppResources.StringIds.upgrade_confirm, this)
                .setCancelable(false)
                .create();
    }

    public void setUpgradeListener(OnUpgradeListener upgradeListener) {
        this.upgradeListener = upgradeListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE: {
                if (businessInstalled) {
                    // When there are no arguments, the link carries an empty account and password.
                    final Bundle args = getArguments();
                    UpgradeArgs upgradeArgs = null;
                    if (args != null) {
                        upgradeArgs = (UpgradeArgs) args.getSerializable(KEY_DATA);
                    }

                    final AppLink appLink = new StandardAppLink.StandardBuilder(0)
                            .setAccount(upgradeArgs == null ? "" : upgradeArgs.account)
                            .setPassword(upgradeArgs == null ? "" : upgradeArgs.password)
                            .build();
                    // setPackage limits the view intent to the business app, so no other app that
                    // handles the link's URI can be chosen; NEW_TASK starts it in its own task.
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(appLink.uri);
                    intent.setPackage("com.galsario.remote.business");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        LOG.error("Make sure there is at least one Browser app which handles the intent you are calling, exception:\n", e);
                    }
                }
                else {
                    // The store link is sent with NO_HISTORY so the store page is not kept in the
                    // back stack.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.galsario.remote.business"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    try {
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        LOG.error("Make sure there is at least one Browser app which handles the intent you are calling, exception:\n", e);
                    }
                }
            }
            // Runs after either negative branch, so the host activity closes whether or not the
            // other app could be started.
            getActivity().finish();
            break;

            // Confirm leaves the activity open and hands the next step to the listener, and the
            // button closes the dialog as usual.
            case DialogInterface.BUTTON_POSITIVE: {
                if (upgradeListener != null) {
                    upgradeListener.onConfirm();
                }
            }
            break;
        }
    }
}
