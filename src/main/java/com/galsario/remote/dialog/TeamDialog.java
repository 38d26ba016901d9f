/*
 * CommonDialog variant that carries a TeamItem in its arguments. TeamDialogBuilder swaps the
 * builder's params for a TeamDialogArgs, and withTeam stores the team there. getTeam reads the
 * arguments back through parseParams.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.preference.TeamItem;

public class TeamDialog extends CommonDialog {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    public TeamItem getTeam() {
        final Bundle param = getArguments();
        if (param == null) {
            return null;
        }

        // The cast expects arguments produced from TeamDialogArgs, as TeamDialogBuilder sets them.
        // null comes back when there are no arguments or parseParams returns null.
        final TeamDialogArgs args = (TeamDialogArgs) parseParams(param);
        if (args != null) {
            return args.team;
        }

        return null;
    }

    public static class TeamDialogArgs extends DialogParams {
        private TeamItem team;

        public TeamItem getTeam() {
            return team;
        }

        public TeamDialogArgs setTeam(TeamItem team) {
            this.team = team;
            return this;
        }
    }

    public static class TeamDialogBuilder extends Builder {

        public TeamDialogBuilder() {
            params = new TeamDialogArgs();
        }

        public TeamDialogBuilder withTeam(TeamItem team) {
            ((TeamDialogArgs) this.params).setTeam(team);
            return this;
        }
    }
}
