/*
 * Shows the teams of the signed-in account. When there is no saved state, or the saved team list
 * is missing or empty, it starts a TeamTask behind an indeterminate progress dialog.
 * TeamTaskListener fills teamList and posts populateTeams through this fragment's handler.
 * populateTeams then inflates one row per team into the container. teamList is saved in the
 * instance state, so a recreated fragment redraws from it without fetching again.
 */
package com.galsario.remote.preference.pad;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.json.BraravikTeamJson;
import com.galsario.braravik.task.RequestTask;
import com.galsario.braravik.task.TeamTask;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.utils.ViewUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentAccountInfo extends Fragment {
    private static final Logger logger = LoggerFactory.getLogger("ST-Main");

    private ProgressDialog progressDialog;
    /**
     * At most one task is kept; startTeamTask cancels the previous one, and onDestroy cancels
     * whatever is running.
     */
    private RequestTask task = null;
    private BraravikClient braravikClient;

    private LinearLayout container;

    /**
     * Shared with TeamTaskListener, which fills it from the task result.
     */
    List<BraravikTeamJson> teamList = new ArrayList<BraravikTeamJson>();

    /**
     * Created in startTeamTask on the calling thread; TeamTaskListener posts populateTeams through
     * it.
     */
    Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.settings_account_info, container, false);
        ViewUtil.applyViewStyle(parent, getActivity());

        return parent;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (!ViewUtil.isMultiPane()) {
            getActivity().getActionBar().setTitle(R.string.settings_header_account_info);
        }

        // Must run before populateTeams, which adds rows to this container.
        findContainer();

        // first time
        if (savedInstanceState == null) {
            startTeamTask();

        } else {
            // No saved list, or an empty one, means nothing usable was kept, so the teams are
            // fetched again.
            List<BraravikTeamJson> savedTeamList = (List<BraravikTeamJson>)savedInstanceState.getSerializable("mTeamList");

            if (savedTeamList == null || savedTeamList.isEmpty()) {
                startTeamTask();

            } else {
                teamList.clear();
                teamList.addAll(savedTeamList);
                populateTeams();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The dialog is closed before the state is saved, while the task keeps running and
        // progressDialog keeps its reference.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // The field is an ArrayList, which is Serializable, so the cast holds.
        outState.putSerializable("mTeamList", (Serializable)teamList);

        super.onSaveInstanceState(outState);
    }

    private void findContainer() {
        container = (LinearLayout) getActivity().findViewById(R.id.fragment_accountinfo);
    }

    private void startTeamTask() {
        handler = new Handler();
        // The client is fetched from the application's provider on each start.
        braravikClient = ((RemoteApp) getActivity().getApplication()).getBraravikProvider().get();

        if (task != null) {
            task.cancel();
        }
        task = new TeamTask(braravikClient, null);
        // The listener is attached before start, so the result reaches TeamTaskListener.
        task.setListener(taskListener);
        task.start();

        showProgressDialog();
    }

    private RequestTask.TaskListener taskListener = new TeamTaskListener(this);

    private void showProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        // With back-key cancel off, the cancel listener runs only if cancel() is called on the
        // dialog.
        progressDialog.setCancelable(false);

        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                if (task != null) {
                    task.cancel();
                    task = null;
                }
            }
        });

        progressDialog.show();
    }

    /**
     * Called by TeamTaskListener when the task finishes. The field is cleared only when a dialog
     * was showing.
     */
    final void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        super.onDestroy();
    }

    /**
     * Rows are appended to the container without clearing it, so each call adds a full set of team
     * rows.
     */
    final void populateTeams() {
        if (teamList == null) {
            return;
        }
        final int teamSize = teamList.size();

        for (int i = 0; i < teamSize; i++) {
            // Stops once the fragment is detached, since inflating needs the activity.
            if (getActivity() == null) {
                return;
            }

            LayoutInflater inflater = getActivity().getLayoutInflater();
            LinearLayout teamLayout = (LinearLayout) inflater.inflate(R.layout.settings_account_info_table_layout, null);

            BraravikTeamJson team = teamList.get(i);
            TextView teamNameView = (TextView) teamLayout.findViewById(R.id.team_name);
            TextView teamStatusView = (TextView) teamLayout.findViewById(R.id.team_status);
            TextView teamRoleView = (TextView) teamLayout.findViewById(R.id.team_role);

            teamNameView.setText(team.getName());
            BraravikTeamJson.BraravikUserJson user = team.getUser();

            // Without a user, the row shows only the team name.
            if (user != null) {
                teamRoleView.setText(user.getRole());

                // A null or positive time left shows Enabled or Disabled from the user's status.
                // Zero or less shows the expired text; for example, a time left of 0 reads as
                // expired.
                if (team.getTimeLeft() == null) {
                    teamStatusView.setText(user.getStatus() ? "Enabled" : "Disabled");

                } else if (team.getTimeLeft() > 0){
                    teamStatusView.setText(user.getStatus() ? "Enabled" : "Disabled");

                } else {
                    teamStatusView.setText(R.string.account_info_team_state_expired);
                }
            }

            container.addView(teamLayout);
        }
    }

}
