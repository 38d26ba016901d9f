/*
 * Fills the account steps screen with a business app prompt when onResult is called. onResult
 * shows the personal-user layout. It labels and wires the trigger button to open the installed
 * app, its store page, or a download link. If no activity can open the link, it falls back to the
 * session manager's download with a progress dialog. It also loads the account's teams and
 * switches to the active-business layout when any team has STB time left. Cancelling the progress
 * dialog cancels that download through the session manager.
 */
package com.galsario.remote.serverlist;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.AppResources;
import com.galsario.remote.MainActivity;
import com.galsario.remote.OobeInfo;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.Resource;
import com.galsario.remote.StbDownloadManager;
import com.galsario.remote.database.viewmodel.TeamListViewModel;
import com.galsario.remote.dialog.ProgressDialogFragment2;
import com.galsario.remote.preference.TeamItem;
import com.galsario.remote.utils.PlayStoreHelper;

import app.ui.binding.AccountStepsBinding;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StbDownloadView implements OobeResultListener {
    private static final Logger LOGGER = LoggerFactory.getLogger("ST-Remote");

    private final FragmentActivity activity;
    private final AccountStepsBinding binding;
    /**
     * One listener is shared by every progress dialog this view shows. It reaches the session
     * manager by casting the application context to RemoteApp.
     */
    private final ProgressDialogFragment2.ProgressDialogCancelListener cancelListener = new ProgressDialogFragment2.ProgressDialogCancelListener() {
        @Override
        public void onCancel() {
            if (activity == null) {
                return;
            }
            ((RemoteApp) activity.getApplicationContext()).getSessionManager()
                    .cancelDownload();
        }
    };

    public StbDownloadView(AccountStepsBinding binding, FragmentActivity activity) {
        this.binding = binding;
        this.activity = activity;
    }

    @Override
    public void onResult(OobeInfo result) {
        // The personal layout is shown first; the team check below may switch to the business
        // layout later.
        binding.personalUserLayout.setVisibility(View.VISIBLE);
        binding.activeBusinessUserLayout.setVisibility(View.GONE);
        // The label reflects the install state when the screen is bound. The click handler checks
        // again on each click, so an app installed afterward is opened.
        binding.triggerStb.setText(PlayStoreHelper.isBusinessAppInstalled(activity) ?
                activity.getString(AppResources.StringIds.open_business_app) : activity.getString(AppResources.StringIds.get_business_app));
        binding.triggerStb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PlayStoreHelper.isBusinessAppInstalled(activity)) {
                    PlayStoreHelper.launchBusinessApp(activity);
                } else if (PlayStoreHelper.isPlayStoreInstalled(activity)) {
                    PlayStoreHelper.openBusinessAppInStore(activity);
                } else {
                    //  not google play phone or device
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://download.vendor.example/droidclient/stb/business_arm.apk"));
                    // NO_HISTORY keeps the activity that opens the link out of the back stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        LOGGER.warn("Exception:\n", e);
                        // Reached when no activity can open the link: the download is handled
                        // in-app instead. The cast requires the host activity to be a
                        // MainActivity.
                        StbDownloadManager session = ((RemoteApp) activity.getApplicationContext()).getSessionManager();
                        session.setAccount((MainActivity) activity);
                        session.startDownload();
                        showProgressDialog();
                    }
                }
            }
        });
        // Observing with the activity as lifecycle owner stops updates once the activity is
        // destroyed.
        new ViewModelProvider(activity).get(TeamListViewModel.class)
                .loadTeams(((RemoteApp) activity.getApplicationContext()).getAccountProvider().get())
                .observe(
                        activity, resource -> {
                            // Only a successful, non-empty team list can switch the layout. The
                            // first team with positive STB time is enough, and the loop stops
                            // there.
                            if (resource.status == Resource.Status.SUCCESS && resource.data != null && !resource.data.isEmpty()) {
                                for (TeamItem teamItem : resource.data) {
                                    if (teamItem.getStbTimeLeft() > 0) {
                                        binding.personalUserLayout.setVisibility(View.GONE);
                                        binding.activeBusinessUserLayout.setVisibility(View.VISIBLE);
                                        break;
                                    }
                                }

                            }
                        });
    }

    public void showProgressDialog() {
        LOGGER.trace("");
        if (activity == null) {
            return;
        }
        try {
            FragmentManager fm = activity.getSupportFragmentManager();

            //  check if still exist
            final ProgressDialogFragment2 fragment = (ProgressDialogFragment2) fm.findFragmentByTag("ProgressDialogFragment_STB_DOWNLOAD");
            // The tag lookup prevents repeated taps from stacking a second dialog.
            if (fragment != null) {
                LOGGER.trace("still show, go skip");
                return;
            }
            final ProgressDialogFragment2 dialog = new ProgressDialogFragment2();
            dialog.setCancelListener(cancelListener);
            dialog.show(fm, "ProgressDialogFragment_STB_DOWNLOAD");
            // Commits the show at once, so the next findFragmentByTag check already sees the
            // dialog.
            fm.executePendingTransactions();
        } catch (Exception e) {
            // Any failure, such as showing after the activity state is saved, is logged and
            // otherwise ignored.
            LOGGER.warn("Exception:\n", e);
        }
    }
}
