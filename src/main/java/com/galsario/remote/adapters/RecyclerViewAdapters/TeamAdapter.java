/*
 * Lists teams, delegating each row's content and its click rule to TeamViewHolder together with
 * the select listener. setTeams replaces the list but does not notify, so the caller must refresh
 * the adapter after calling it.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.preference.TeamItem;

import app.ui.binding.DeviceStatusBinding;

import java.util.ArrayList;
import java.util.List;

public class TeamAdapter extends RecyclerView.Adapter<TeamViewHolder> {

    public interface TeamSelectListener {
        void onTeamSelect(TeamItem item);
    }

    private TeamSelectListener listener;
    /**
     * Starts empty so counting works before setTeams; a later null also counts as zero.
     */
    private List<TeamItem> teams = new ArrayList<>();

    @NonNull
    @Override
    public TeamViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the parent but not attached, so the row gets layout params and the
        // RecyclerView attaches it.
        DeviceStatusBinding binding = DeviceStatusBinding.inflateAttached(LayoutInflater.from(parent.getContext()), parent, false);
        return new TeamViewHolder(binding.getRoot());
    }

    @Override
    public void onBindViewHolder(@NonNull TeamViewHolder holder, int position) {
        holder.bind(teams.get(position), listener);
    }

    public void setSelectListener(TeamSelectListener itemSelect) {
        this.listener = itemSelect;
    }

    public void setTeams(List<TeamItem> teams) {
        this.teams = teams;
    }

    @Override
    public int getItemCount() {
        return teams == null ? 0 : teams.size();
    }
}
