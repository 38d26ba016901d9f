/*
 * Receives the TeamTask result for FragmentAccountInfo. It always dismisses the owner's progress
 * dialog first. On success with result code 2, it takes the business team into the owner's
 * teamList and posts populateTeams on the owner's handler.
 */
package com.galsario.remote.preference.pad;

import com.galsario.braravik.json.BraravikTeamJson;
import com.galsario.braravik.json.BraravikTeamsJson;
import com.galsario.braravik.task.RequestTask;
import com.galsario.braravik.task.TeamTask;

class TeamTaskListener implements RequestTask.TaskListener {
    private final FragmentAccountInfo owner;

    TeamTaskListener(FragmentAccountInfo owner) {
        this.owner = owner;
    }

    @Override
    public void onFinished(RequestTask task, int what, boolean success) {
        owner.dismissProgressDialog();
        if (success) {
            switch (what) {
                // Only result code 2 is handled; any other code, or a failed task, just closes the
                // dialog.
                case 2:
                    TeamTask reqTask = (TeamTask) task;
                    BraravikTeamsJson teams = reqTask.getTeams();

                    if (teams == null) {
                        break;
                    }

                    BraravikTeamJson business = teams.getBusinessTeam();
                    if (business != null) {
                        // The list is replaced only when a business team exists; otherwise the
                        // earlier contents are kept and, if not empty, drawn again.
                        owner.teamList.clear();
                        owner.teamList.add(business);
                    }

                    if (owner.teamList != null && owner.teamList.size() > 0) {
                        // Posted through the owner's handler, so populateTeams runs on the thread
                        // that called startTeamTask.
                        owner.handler.post(new Runnable() {
                            public void run() {
                                owner.populateTeams();
                            }
                        });
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
