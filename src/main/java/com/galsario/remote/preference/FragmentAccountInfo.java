/*
 * Shows the signed-in account (account id and user name in a list header), a web address line and
 * a list of teams. onCreateView inflates the layout and assigns listView, and onActivityCreated
 * depends on that to add the header, bind the adapter and either restore or load the team list.
 * loadTeams starts a TeamTask under a progress dialog. Its completion reaches taskListener, which
 * posts a rebuild of teamList to the handler. teamList is the same list the adapter displays, and
 * it is saved to and restored from the instance state bundle.
 */
package com.galsario.remote.preference;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsario.braravik.json.BraravikTeamJson;
import com.galsario.braravik.json.BraravikTeamsJson;
import com.galsario.braravik.json.BraravikVerifyJson;
import com.galsario.braravik.task.RequestTask;
import com.galsario.braravik.task.TeamTask;
import com.galsario.remote.AppResources;
import com.galsario.remote.BaseActivity;
import com.galsario.remote.BraravikProvider;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.braravik.BraravikTaskListener;
import com.galsario.remote.login.LoginView;

import resources.AppResourceIds;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentAccountInfo extends Fragment {

    private static final Logger logger = LoggerFactory.getLogger("ST-Main");

    private TextView webAddressView;
    private Handler handler;
    /**
     * At most one task is tracked; loadTeams cancels the previous one before replacing it.
     */
    private RequestTask currentTask = null;
    private ListView listView = null;
    private ProgressDialog progressDialog;
    private TeamAdapter teamAdapter;
    private BraravikProvider braravikProvider;
    /**
     * Handed to TeamAdapter in onActivityCreated. The listener refills this same instance in
     * place, so notifyDataSetChanged shows the new rows.
     */
    private List<TeamInfo> teamList = new ArrayList<TeamInfo>();

    /**
     * The progress dialog is dismissed for every result type, but only type 2 rebuilds the list.
     * The rebuild is posted to the handler and does nothing if getActivity() has become null.
     */
    private RequestTask.TaskListener taskListener = new RequestTask.TaskListener() {
        @Override
        public void onFinished(final RequestTask task, int type, boolean result) {
            // Dismissed before the type check, so any result type closes the dialog.
            dismissProgressDialog();
            switch (type) {
                case 2:
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null) {
                                return;
                            }
                            BraravikVerifyJson.BraravikUserJson verifyJson = ((RemoteApp) getActivity().getApplication()).getLoginView().getVerifyJson();
                            BraravikTeamsJson teams = ((TeamTask) task).getTeams();
                            teamList.clear();
                            if (teams != null) {
                                BraravikTeamJson businessTeam = teams.getBusinessTeam();
                                if (businessTeam != null) {
                                    // Business team first, then support, giving zero to two rows.
                                    // The alias comes from the verify data, or null when there is
                                    // none.
                                    teamList.add(new TeamInfo(getString(AppResources.StringIds.BUSINESS_TEAM_TITLE), verifyJson != null ? verifyJson.getStbAlias() : null, businessTeam));
                                }
                                BraravikTeamJson supportTeam = teams.getSupportTeam();
                                if (supportTeam != null) {
                                    teamList.add(new TeamInfo(getString(AppResources.StringIds.SUPPORT_TEAM_TITLE), verifyJson != null ? verifyJson.getSosAlias() : null, supportTeam));
                                }
                                // Runs only when teams is non-null.
                                teamAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                    break;
                default:
                    return;
            }
        }
    };

    /**
     * The field is cleared only when the dialog was showing; a dialog that is no longer showing
     * keeps its reference.
     */
    private void dismissProgressDialog() {
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();

            progressDialog = null;
        }
    }

    private void showProgressDialog() {
        // A new dialog on every call. It is not cancelable, so back can't close it; only
        // dismissProgressDialog or onSaveInstanceState do.
        progressDialog = new ProgressDialog(getActivity(), AppResourceIds.Style.PROGRESS_DIALOG_THEME);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
            }
        });
        progressDialog.show();
    }

    private void loadTeams() {
        if (currentTask != null) {
            currentTask.cancel();
        }

        // braravikProvider is set in onActivityCreated, so loadTeams must not run before it.
        currentTask = new TeamTask(braravikProvider.get(), null);
        currentTask.startWithListener(new BraravikTaskListener(taskListener));

        showProgressDialog();
    }

    private void cancelLoading() {
        dismissProgressDialog();
        if (currentTask != null) {
            currentTask.cancel();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created on the main thread during the lifecycle callback, so runnables posted by the
        // task listener run there too.
        handler = new Handler();
        braravikProvider = ((RemoteApp) getActivity().getApplicationContext()).getBraravikProvider();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Relies on listView having been assigned in onCreateView. The header is inflated against the list
        // but not attached by inflate.
        View header = inflater.inflate(AppResources.Layout2.ACCOUNT_INFO_HEADER, listView, false);
        listView.addHeaderView(header, null, true);
        TextView accountId = (TextView)header.findViewById(AppResources.Id.ACCOUNT_ID);
        TextView userName = (TextView)header.findViewById(AppResources.Id.USER_NAME);
        LoginView loginView = ((RemoteApp) getActivity().getApplication()).getLoginView();
        if (loginView.getVerifyJson() != null) {
            userName.setText(loginView.getVerifyJson().getName());
        }
        accountId.setText(((RemoteApp) getActivity().getApplicationContext()).getAccountItem().accountId);
        if (savedInstanceState != null) {
            // A saved list replaces the empty initial one before the adapter is built, so the
            // adapter shows the restored rows.
            teamList = (List<TeamInfo>) savedInstanceState.getSerializable("mTeamList");
        }
        teamAdapter = new TeamAdapter(getActivity(), AppResources.Layout2.TEAM_ITEM, teamList);
        listView.setAdapter(teamAdapter);
        // Teams are fetched only when nothing was restored. Example: a rotation with two saved
        // teams skips the request and the progress dialog.
        if (teamList == null || teamList.size() == 0) {
            loadTeams();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BaseActivity.ensureAccountContext(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(AppResources.Layout2.ACCOUNT_INFO, container, false);
        listView = (ListView)layout.findViewById(AppResources.Id.TEAM_LIST);
        webAddressView = (TextView)layout.findViewById(AppResources.Id.WEB_ADDRESS);
        // The default address is shown first. If reading the login's web address throws, the
        // exception is logged and the default stays.
        webAddressView.setText(String.format(getString(AppResources.StringIds.WEB_ADDRESS_FORMAT), getString(AppResources.StringIds.WEB_ADDRESS_DEFAULT)));
        LoginView loginView = ((RemoteApp) getActivity().getApplication()).getLoginView();
        try {
            webAddressView.setText(String.format(getString(AppResources.StringIds.WEB_ADDRESS_FORMAT), loginView.getFqdn().getWeb()));
        } catch (Exception e) {
            logger.warn("Exception:{}\n", e.toString());
        }

        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the task and clears posted runnables, so a pending rebuild can't touch the
        // fragment after it is destroyed.
        cancelLoading();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outputState) {
        // The dialog is dismissed so it isn't left open across recreation; the field still points
        // to it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Stored under the key that onActivityCreated reads back.
        outputState.putSerializable("mTeamList", (Serializable)teamList);
        super.onSaveInstanceState(outputState);
    }

}
