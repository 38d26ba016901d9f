/*
 * Lists the teams of the current account and lets the user switch to one. When the view is
 * created, the team list is loaded through an activity-scoped view model and observed. A loading
 * state shows a blocking progress dialog. A success marks the account's current team as default,
 * sorts the list and installs a fresh adapter. Tapping a team opens a confirmation dialog, kept in
 * the child fragment manager under one tag, whose confirm button rebuilds the account with the
 * team's ids and auth method and then restarts login.
 */
package com.galsario.remote.preference;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.ui.binding.WebLinkListBinding;

import resources.AppResourceIds;

import com.galsario.remote.AccountItem;
import com.galsario.remote.AppResources;
import com.galsario.remote.BaseActivity;
import com.galsario.remote.LogoutMode;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.Resource;
import com.galsario.remote.TeamIds;
import com.galsario.remote.adapters.RecyclerViewAdapters.TeamAdapter;
import com.galsario.remote.database.viewmodel.TeamListViewModel;
import com.galsario.remote.dialog.TeamDialog;
import com.galsario.remote.login.LoginDataManager;
import com.galsario.remote.utils.ObjectsExt;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentTeamList extends Fragment implements TeamAdapter.TeamSelectListener {

    private final Logger       mLogger     = LoggerFactory.getLogger("ST-View");
    /**
     * Tag for the switch dialog; both the confirm listener and showSwitchTeamDialog look the
     * dialog up by it, which keeps a single dialog at a time.
     */
    private final String       switchTeamTag = "SWITCH_TEAM";

    private WebLinkListBinding mTeamListBinding;

    private TeamListViewModel  mTeamListViewModel;
    /**
     * Non-null only between showProgressDialog and a hideProgressDialog call that finds it
     * showing.
     */
    private ProgressDialog     mProgressDialog;

    /**
     * Confirm handler: it reads the chosen team back from the dialog found under the tag, and does
     * nothing if no TeamDialog is there.
     */
    private final DialogInterface.OnClickListener switchTeamListener= (dialog, which) -> {
        DialogFragment fragment = (DialogFragment) getChildFragmentManager().findFragmentByTag(switchTeamTag);
        if (fragment != null && fragment instanceof TeamDialog) {
            TeamItem teamItem = ((TeamDialog) fragment).getTeam();
            RemoteApp remoteApp = (RemoteApp) getActivity().getApplicationContext();
            AccountItem accountItem = remoteApp.getAccount();

            // Auth method 1 turns secondary auth on, and any other value turns it off. The same
            // flag goes to both withTrusted and withConfig.
            boolean preferSecondary = (teamItem.getAuthMethod() == 1);
            // The team's three ids become the team config of the switched account.
            TeamIds teamIds = new TeamIds();
            teamIds.stbTeamId = teamItem.getStbId();
            teamIds.sosTeamId = teamItem.getSosId();
            teamIds.staTeamId = teamItem.getStaId();

            // Built from the current account, with the trusted flag and team config replaced.
            AccountItem switchedAccount = AccountItem.builderFrom(accountItem)
                             .withTrusted(preferSecondary)
                             .withConfig(teamIds, preferSecondary)
                             .build();

            // When the current account asks for a host reset, the switched account gets no server
            // host.
            if (accountItem.resetServerHost) {
                switchedAccount.serverHost = null;
            }

            // Stored before login restarts, so the next showSwitchTeamDialog compares against the
            // newly chosen team's method.
            remoteApp.getAppPrefs().setAuthMethod(teamItem.getAuthMethod());
            // The login callback and the login listener both get the switched account before the
            // login activity starts.
            remoteApp.getLoginCallback().onLogin(switchedAccount, true);
            ((LoginDataManager) remoteApp.getLoginManager()).getLoginListener().update(switchedAccount);
            // Logs out and then logs in again automatically with the switched account.
            remoteApp.startLoginActivity(LogoutMode.LOGOUT_AND_AUTO_LOGIN);
        }
    };

    /**
     * Dismisses and drops the dialog only if it is showing; otherwise nothing changes.
     */
    private void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Returns early if a dialog is already showing, so repeated LOADING states do not stack
     * dialogs, or if the fragment has no activity.
     */
    private void showProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            return;
        }

        Context context = getActivity();
        if (context == null) {
            return;
        }

        mProgressDialog = new ProgressDialog(context, AppResourceIds.Style.progress_dialog_theme);
        mProgressDialog.setIndeterminate(true);
        // Not cancelable: it closes only through hideProgressDialog, on a result or when the view
        // is destroyed.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    private void showSwitchTeamDialog(TeamItem team) {
        FragmentManager fragmentManager = getChildFragmentManager();
        // If a dialog already exists under the tag, the tap is ignored.
        DialogFragment teamDialog = (DialogFragment) fragmentManager.findFragmentByTag(switchTeamTag);
        if (teamDialog == null) {
            RemoteApp remoteApp = (RemoteApp) getActivity().getApplicationContext();
            final int appAuthMethod = remoteApp.getAppPrefs().getAuthMethod();
            String teamName = team.getName();
            // Picks the message text: same method as the app, app method 0, or otherwise. For
            // example, team 1 with app 0 gives the default-auth text, and team 2 with app 1 gives
            // the other-auth text.
            String message = getString(
                    team.getAuthMethod() == appAuthMethod ? AppResources.StringIds.switch_team_message_same_auth :
                    appAuthMethod == 0 ? AppResources.StringIds.switch_team_message_default_auth :
                    AppResources.StringIds.switch_team_message_other_auth, teamName);

            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(message);
            // Bolds the first place the team name appears in the formatted message.
            int start = message.indexOf(teamName);
            int end = start+teamName.length();
            spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            teamDialog = new TeamDialog.TeamDialogBuilder()
                    .withTeam(team)
                    .setTitle(getString(AppResources.StringIds.switch_team_title))
                    .setMessage(spannableStringBuilder)
                    .setPositiveButton(getResources().getString(AppResourceIds.Strings.dialog_confirm), switchTeamListener)
                    .setNegativeButton(getResources().getString(AppResourceIds.Strings.dialog_cancel), null)
                    .build(TeamDialog.class);


            // Any exception from show is dropped, and the tap then shows nothing.
            try {
                teamDialog.show(fragmentManager, switchTeamTag);
            } catch (Exception ignored) {

            }
        }

    }

    /**
     * Runs before the view is built.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseActivity.ensureAccountContext(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mTeamListBinding = WebLinkListBinding.inflate(inflater);
        return mTeamListBinding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to the activity, so the view model outlives this fragment's view. loadTeams is
        // called again on each view creation with the account holder's current value.
        mTeamListViewModel = new ViewModelProvider(getActivity()).get(TeamListViewModel.class);
        // Observed with the view's lifecycle, so updates stop once the view is destroyed.
        mTeamListViewModel.loadTeams(((RemoteApp) getContext().getApplicationContext()).getAccountHolder().get()).observe(getViewLifecycleOwner(),
                new Observer<Resource<List<TeamItem>>>() {
                    @Override
                    public void onChanged(Resource<List<TeamItem>> listResource) {
                        switch (listResource.status) {
                            case SUCCESS:
                                hideProgressDialog();

                                // A new adapter is built for each success, so each result replaces
                                // the whole list.
                                TeamAdapter teamAdapter = new TeamAdapter();
                                AccountItem accountItem = ((RemoteApp) getActivity().getApplication()).getAccount();
                                // Default flags are rewritten only for an active account with
                                // non-null data; otherwise items keep whatever flags they had.
                                if (accountItem != null && accountItem.isActive() && listResource.data != null) {
                                    for (TeamItem teamItem : listResource.data) {
                                        // A team is the default when its sos, sta and stb ids
                                        // equal the account's port, secure port and profile id,
                                        // compared null-safely.
                                        if (ObjectsExt.nullSafeEquals(teamItem.getSosId(), accountItem.getPort()) &&
                                            ObjectsExt.nullSafeEquals(teamItem.getStaId(), accountItem.getSecurePort()) &&
                                            ObjectsExt.nullSafeEquals(teamItem.getStbId(), accountItem.getProfileId())) {
                                            teamItem.setDefault(true);
                                        } else {
                                            teamItem.setDefault(false);
                                        }
                                    }
                                }

                                // Sorted in place after the default flags are set; null data
                                // reaches the adapter as is.
                                if (listResource.data != null) {
                                    Collections.sort(listResource.data, new TeamItem.TeamItemComparator());
                                }
                                teamAdapter.setTeams(listResource.data);
                                teamAdapter.setSelectListener(FragmentTeamList.this);
                                mTeamListBinding.recyclerList.setAdapter(teamAdapter);
                                break;
                            // Errors and cancels only close the progress dialog, and the list
                            // keeps its previous adapter.
                            case ERROR:
                            case CANCEL:
                                hideProgressDialog();
                                break;
                            case LOADING:
                                showProgressDialog();
                                break;
                        }
                    }
                });

        // Shows the default web host first. The next statement overwrites it when the login
        // manager yields a web address, and any exception there leaves the default text.
        mTeamListBinding.webLinkText.setText(String.format(getString(AppResources.StringIds.web_link_format), getString(AppResources.StringIds.default_web_host)));
        try {
            mTeamListBinding.webLinkText.setText(String.format(getString(AppResources.StringIds.web_link_format),
                    ((RemoteApp) getActivity().getApplication()).getLoginManager().getFqdn().getWeb()));
        } catch (Exception e) {
            //skip
        }
    }

    @Override
    public void onDestroyView() {
        // Closed here because the dialog is not cancelable and would otherwise outlive the view.
        hideProgressDialog();
        super.onDestroyView();
    }

    /**
     * Adapter callback for a tapped team.
     */
    @Override
    public void onTeamSelect(TeamItem team) {
        showSwitchTeamDialog(team);
    }
}
