/*
 * Renders a list of TeamInfo items, one inflated row per item with four text fields: person name,
 * team name, role and alias. getView reuses a recycled row when the list passes one in, finding
 * its TextViews through a holder kept in the row's tag, and then bind writes the item's text into
 * them. Because rows are recycled, bind sets all four fields for any non-null item, using empty
 * text or "--" instead of skipping a field, so no text from an earlier item stays on screen.
 */
package com.galsario.remote.preference;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galsario.remote.AppResources;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TeamAdapter extends ArrayAdapter<TeamInfo> {
    private static final Logger LOGGER = LoggerFactory.getLogger("ST-Settings");

    /**
     * Holds the row's TextViews so findViewById runs once per inflated row, not on every bind.
     */
    private class TeamViewHolder {
        private final TextView nameView;
        private final TextView teamNameView;
        private final TextView roleView;
        private final TextView aliasView;

        public TeamViewHolder(View view) {
            nameView = (TextView) view.findViewById(AppResources.Id.teamItemName);
            teamNameView = (TextView) view.findViewById(AppResources.Id.teamItemTeamName);
            roleView = (TextView) view.findViewById(AppResources.Id.teamItemRole);
            aliasView = (TextView) view.findViewById(AppResources.Id.teamItemAlias);
        }

        /**
         * Team name, alias and role are cleared when detail is missing, and role when detail has
         * no user. An empty or null alias shows "--".
         */
        public void bind(final TeamInfo teamInfo) {
            // A null item writes nothing, so the row keeps whatever text it showed before.
            if (teamInfo != null) {
                nameView.setText(teamInfo.getName());
                TeamInfo.TeamDetail detail = teamInfo.getDetail();
                if (detail != null) {
                    teamNameView.setText(detail.getName());
                    // Alias is read from TeamInfo itself but is only shown inside this branch, so
                    // a missing detail blanks it even when an alias exists.
                    if (!TextUtils.isEmpty(teamInfo.getAlias())) {
                        aliasView.setText(teamInfo.getAlias());
                    } else {
                        aliasView.setText("--");
                    }
                    TeamInfo.TeamUser user = detail.getUser();
                    if (user != null) {
                        roleView.setText(user.getRole());
                    } else {
                        // Clearing with an empty string instead of leaving the field keeps a
                        // recycled row from showing the previous item's role.
                        roleView.setText("");
                    }
                } else {
                    teamNameView.setText("");
                    aliasView.setText("");
                    roleView.setText("");
                }
            }
        }
    }

    /**
     * The resource id goes to ArrayAdapter, but getView is overridden and inflates its own row
     * layout, so ArrayAdapter's default view creation is not used.
     */
    public TeamAdapter(Context context, int resource, List<TeamInfo> teamInfoList
    ) {
        super(context, resource, teamInfoList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TeamInfo teamInfo = getItem(position);
        TeamViewHolder viewHolder;
        // No recycled row: inflate without attaching, since the list attaches the row itself, and
        // store a new holder as the tag.
        if (convertView == null) {
            convertView = LayoutInflater
                    .from(parent.getContext())
                    .inflate(AppResources.Layout2.teamListItem, parent, false);
            viewHolder = new TeamViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row was inflated by this adapter, so its tag already holds a
            // TeamViewHolder.
            viewHolder = (TeamViewHolder) convertView.getTag();
        }
        viewHolder.bind(teamInfo);
        return convertView;
    }

}
