/*
 * Lists saved server addresses below an add-server form that always sits at position 0. Positions
 * map to servers by subtracting headerCount, so the server at index i appears at position i + 1.
 * Submitting the form rejects duplicates, then appends the server, tells the listener and redraws.
 * Removing a server first asks for confirmation in a dialog, then removes it, tells the listener
 * and redraws. setServers replaces the whole list.
 */
package com.galsario.remote.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.AppResources;
import com.galsario.remote.bean.ServerAddress;
import com.galsario.remote.utils.ObjectsExt;

import resources.AppResourceIds;

import app.ui.binding.AdvancedAddBinding;
import app.ui.binding.IpItemBinding;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ServerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_ADD = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    private final Context context;

    // The first position holds the add-server row
    private final int headerCount = 1;

    /**
     * The adapter owns this list. setServers copies the elements in rather than keeping the
     * caller's list.
     */
    private final List<ServerAddress> servers = new ArrayList<>();

    private final OnServerChangeListener listener;


    public interface OnServerChangeListener {
        void onServerAdded(@NonNull ServerAddress serverAddress);
        void onServerRemoved(@NonNull ServerAddress serverAddress);
    }

    public ServerListAdapter(Context context, OnServerChangeListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Nullable
    private ServerAddress getServer(int position){
        if (position < headerCount){
            return null;
        }
        return servers.get(position-headerCount);
    }

    private int getServerCount(){
        return servers.size();
    }

    private boolean isAddPosition(int position){
        return position < headerCount;
    }

    @Override
    public int getItemCount() {
        return headerCount + getServerCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isAddPosition(position)) {
            return VIEW_TYPE_ADD;
        }
        return VIEW_TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ADD){
            // The binding is inflated without a parent, so layout params are set by hand to fill
            // the width and wrap the height. The item row below does the same.
            AdvancedAddBinding binding = AdvancedAddBinding.inflate(LayoutInflater.from(context));
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            binding.getRoot().setLayoutParams(layoutParams);

            return new AddServerViewHolder(binding.getRoot());
        }
        else {
            IpItemBinding binding = IpItemBinding.inflate(LayoutInflater.from(context));
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            binding.getRoot().setLayoutParams(layoutParams);

            return new ServerViewHolder(binding.getRoot());
        }
    }

    private void bindAddHolder(@NonNull AddServerViewHolder holder){
        // The hint is hidden while the list has no servers, that is when the item count equals
        // headerCount.
        holder.hintText.setVisibility(getItemCount() == headerCount ? View.GONE : View.VISIBLE);
        holder.setup(context, new AddServerViewHolder.OnServerSubmitListener() {
            @Override
            public void onSubmit(@NonNull String host, int port) {
                ServerAddress newServer = new ServerAddress(host, port);
                // Uses equality, not identity. A matching host and port shows a toast and adds
                // nothing.
                for (ServerAddress server : servers){
                    if (ObjectsExt.nullSafeEquals(newServer, server)){
                        Toast.makeText(context, AppResources.StringIds.duplicate_server, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                servers.add(newServer);
                if (listener != null){
                    listener.onServerAdded(newServer);
                }
                // A full refresh also rebinds the header, which updates the visibility of its
                // hint.
                ServerListAdapter.this.notifyDataSetChanged();
            }
        });
    }

    private void bindServerHolder(@NonNull ServerViewHolder holder, int position) {
        ServerAddress server = getServer(position);
        if (server == null){
            return;
        }
        // Locale.US keeps the digits ASCII. For example, host "alpha" with port 6783 gives
        // "[alpha]:[6783]".
        String description = String.format(Locale.US, "[%s]:[%d]", server.getHost(), server.getPort());
        holder.title.setText(description);
        holder.removeButton.setOnClickListener(view -> {
            new AlertDialog.Builder(context, AppResourceIds.StyleIds.alert_dialog)
                    .setTitle(AppResources.StringIds.remove_server_title)
                    .setPositiveButton(AppResourceIds.StringIds.dialog_confirm, (dialog, which) -> {
                        // Removes the server captured when this row was bound, using equality, so
                        // the first equal entry is removed.
                        servers.remove(server);
                        if (listener != null){
                            listener.onServerRemoved(server);
                        }
                        ServerListAdapter.this.notifyDataSetChanged();
                    })
                    .setNegativeButton(AppResourceIds.StringIds.dialog_cancel, (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .create()
                    .show();
        });
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder type follows getItemViewType, so every other holder is a ServerViewHolder.
        if (holder instanceof AddServerViewHolder) {
            bindAddHolder((AddServerViewHolder) holder);
        } else {
            bindServerHolder((ServerViewHolder) holder, position);
        }
    }

    /**
     * A null list is ignored and the current servers are kept. An empty list clears them.
     */
    public void setServers(@Nullable List<ServerAddress> servers){
        if (servers == null){
            return;
        }
        this.servers.clear();
        this.servers.addAll(servers);
        this.notifyDataSetChanged();
    }
}
