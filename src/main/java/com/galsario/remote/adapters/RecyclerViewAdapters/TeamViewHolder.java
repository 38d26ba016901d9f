/*
 * Fills one team row and decides whether tapping it selects the team. Up to three plan lines
 * appear, each only when its id is non-null and non-zero. A line falls back to a default string
 * when its plan text is empty. Whether the team has time left sets the enabled state of every line
 * and the root, and a disabled label appears when it has none. The default team gets an activated
 * name and its own background, and neither it nor a team without time left passes taps to the
 * listener.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.AppResources;
import com.galsario.remote.preference.TeamItem;
import com.galsario.remote.utils.StringUtils;

public class TeamViewHolder extends RecyclerView.ViewHolder {

    public View rootView;
    public TextView nameView;
    public TextView subtitleView;
    public TextView detailView;
    public TextView extraView;
    public TextView disabledView;

    public TeamViewHolder(@NonNull View itemView) {
        super(itemView);

        this.rootView = itemView;

        nameView = itemView.findViewById(AppResources.Id.name);
        subtitleView = itemView.findViewById(AppResources.Id.stb_plan);
        detailView = itemView.findViewById(AppResources.Id.sos_plan);
        extraView = itemView.findViewById(AppResources.Id.sta_plan);
        disabledView = itemView.findViewById(AppResources.Id.disabled_label);
    }

    public void bind(TeamItem team, TeamAdapter.TeamSelectListener listener) {
        // A null team leaves the row showing whatever was bound to it before.
        if (team != null) {
            nameView.setText(team.getName());
            this.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on the default team or on a team with no time left are ignored. Other
                    // taps call the listener without a null check, so setSelectListener must be
                    // called before such taps.
                    if (team.isDefault() || !team.hasTimeLeft()) {
                        return;
                    }
                    listener.onTeamSelect(team);
                }
            });

            // A null or zero id hides the line, and the same test is repeated for the other two
            // plans below.
            if (team.getStbId() == null || team.getStbId() == 0) {
                subtitleView.setVisibility(View.GONE);
            } else {
                subtitleView.setVisibility(View.VISIBLE);
                // This plan falls back to stb_plan_default, while the next two fall back to
                // team_plan_default.
                subtitleView.setText(StringUtils.isEmpty(team.getStbTeamPlan()) ? subtitleView.getContext().getResources().getString(AppResources.StringIds.stb_plan_default) : team.getStbTeamPlan());
            }
            if (team.getSosId() == null || team.getSosId() == 0) {
                detailView.setVisibility(View.GONE);
            } else {
                detailView.setVisibility(View.VISIBLE);
                detailView.setText(StringUtils.isEmpty(team.getSosTeamPlan()) ? detailView.getContext().getResources().getString(AppResources.StringIds.team_plan_default) : team.getSosTeamPlan());
            }
            if (team.getStaId() == null || team.getStaId() == 0) {
                extraView.setVisibility(View.GONE);
            } else {
                extraView.setVisibility(View.VISIBLE);
                extraView.setText(StringUtils.isEmpty(team.getStaTeamPlan()) ? extraView.getContext().getResources().getString(AppResources.StringIds.team_plan_default) : team.getStaTeamPlan());
            }

            // Activated marks the default team, so the name can look different from the rest.
            nameView.setActivated(team.isDefault());
            nameView.setEnabled(team.hasTimeLeft());
            subtitleView.setEnabled(team.hasTimeLeft());
            detailView.setEnabled(team.hasTimeLeft());
            extraView.setEnabled(team.hasTimeLeft());
            // The disabled label appears exactly when the team has no time left, mirroring the
            // enabled flags above.
            disabledView.setVisibility(team.hasTimeLeft() ? View.GONE : View.VISIBLE);
            // The default team gets its own background drawable; every other team uses
            // team_item_bg.
            rootView.setBackgroundResource(team.isDefault() ? AppResources.DrawableIds.team_item_default_bg : AppResources.DrawableIds.team_item_bg);
            rootView.setEnabled(team.hasTimeLeft());
        }
    }
}
