/*
 * Flavor policy that enables the IAP, portal, specify-IP and hints screens and a title resource.
 * On an upgrade check it reads the shared feature set and may start a freemium request. Accounts
 * entitled to a business or support team then see a non-cancelable upgrade dialog, and confirming
 * it completes the caller's callback. Every other account completes at once.
 */
package com.galsario.remote.policy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.galsario.braravik.task.PlainRequestTask;
import com.galsario.remote.AccountItem;
import com.galsario.remote.AppResources;
import com.galsario.remote.BraravikProvider;
import com.galsario.remote.PortalActivity;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.bean.feature.FeatureLicense;
import com.galsario.remote.bean.feature.FeatureManager;
import com.galsario.remote.dialog.UpgradeToStbDialogFragment;
import com.galsario.remote.feature.FeatureViewModel;
import com.galsario.remote.iap.view.IAPMainActivity;
import com.galsario.remote.preference.FragmentHints;
import com.galsario.remote.preference.FragmentSpecifyIP;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StbFlavorPolicy extends DefaultFlavorPolicy {
    private final Logger LOG = LoggerFactory.getLogger("ST-Flavor");

    /**
     * The constructor is package-private, so instances come from this package, for example through
     * FlavorPolicyBuilder's reflective newInstance.
     */
    StbFlavorPolicy() {
    }

    @Override
    public Intent getIapIntent(Activity context) {
        return new Intent(context, IAPMainActivity.class);
    }

    @Override
    public Intent getPortalIntent(Context context) {
        return new Intent(context, PortalActivity.class);
    }

    @Override
    @Nullable
    public Fragment getSpecifyIpFragment() {
        return new FragmentSpecifyIP();
    }

    @Override
    public int getTitleResId() {
        return AppResources.Id.stbTitle;
    }

    @Override
    public @Nullable
    Fragment getHintsFragment() {
        return new FragmentHints();
    }

    @Override
    public void checkUpgrade(@NonNull final AccountItem account, @NonNull final FragmentActivity activity, @NonNull final Callback callback) {
        final BraravikProvider braravikProvider = ((RemoteApp) activity.getApplication()).getBraravikProvider();
        final FeatureViewModel featureViewModel = FeatureViewModel.getInstance();
        final FeatureManager featureManager = featureViewModel.getFeatureSet();

        // Freemium is requested only for accounts that lack the anywhere_access feature and whose
        // freemium license marks them as candidates. A missing license counts as not a candidate.
        boolean validAAPSub = featureManager.isFeatureEnabled("anywhere_access");
        boolean freemiumCandidate = false;
        FeatureLicense freemiumLicense = featureManager.getFeature("galsario_freemium");
        if (freemiumLicense != null) {
            freemiumCandidate = freemiumLicense.isCandidate();
        }
        LOG.debug("validAAPSub:{}, freemium grantable:{}", validAAPSub, freemiumCandidate);
        if (!validAAPSub && freemiumCandidate) {
            // The request starts regardless of the dialog decision below, and its outcome is not
            // awaited here.
            new PlainRequestTask(braravikProvider.get()).start();
            LOG.info("starting \"FREEMIUM\" program");
        }
        // Either team entitlement is enough. With neither, the callback completes right away and
        // no dialog is shown.
        boolean validBusinessTeamOrSupportTeam = featureManager.isTeamEntitled("business_team") ||
                featureManager.isTeamEntitled("support_team");
        if (!validBusinessTeamOrSupportTeam) {
            callback.onComplete();
            return;
        }

        try {
            final FragmentManager fm = activity.getSupportFragmentManager();
            final DialogFragment dialogFragment = (DialogFragment) fm.findFragmentByTag("UpgradeToStbDialogFragment");
            // A dialog found under this tag means one is already up. This call then shows nothing
            // and does not complete the callback itself.
            if (dialogFragment == null) {
                final UpgradeToStbDialogFragment upgradeDialogFragment =
                        new UpgradeToStbDialogFragment.UpgradeArgs()
                                .setAccount(account.accountId)
                                .setPassword(account.serverHost)
                                .createFragment();
                final UpgradeToStbDialogFragment.OnUpgradeListener upgradeListener = new UpgradeToStbDialogFragment.OnUpgradeListener() {
                    @Override
                    public void onConfirm() {
                        callback.onComplete();
                    }
                };
                // The dialog is not cancelable, so confirming through the listener is the only way
                // it reaches the callback.
                upgradeDialogFragment.setCancelable(false);
                upgradeDialogFragment.show(fm, "UpgradeToStbDialogFragment");
                upgradeDialogFragment.setUpgradeListener(upgradeListener);
                // Runs the show transaction now, so a repeated checkUpgrade finds the fragment by
                // tag instead of adding a second dialog.
                fm.executePendingTransactions();
            }
        } catch (Exception e) {
            // If showing the dialog fails in any way, the callback still completes so the caller
            // is not left waiting.
            LOG.error("show UpgradeToStbDialogFragment exception:\n", e);
            callback.onComplete();
        }
    }
}
