package com.galsario.remote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.bean.RecentServerItem;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.database.AddressQuery;
import com.galsario.remote.database.RecentServer;
import com.galsario.remote.database.viewmodel.DatabaseViewModelFactory;
import com.galsario.remote.database.viewmodel.DeviceViewModel;
import com.galsario.remote.utils.HostHashUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The main screen's recent tab: the account's recent sessions, newest first. A tap opens the same
 * kind of session again through the host's OnServerOptionListener.
 */
public class RecentServerFragment extends Fragment {
    public static final String ACTION_INVALID_SOS = "com.galsario.remote.ACTION_INVALID_SOS";
    public static final String EXTRA_UUID = "uuid";

    public interface OnServerOptionListener {
        void onOptionSelected(RecentServerItem item, SessionConfig builderOption);
    }

    private final List<RecentServer> items = new ArrayList<>();
    private final RecentAdapter adapter = new RecentAdapter();
    private OnServerOptionListener listener;
    private DeviceViewModel viewModel;
    private String userId;
    private boolean editMode;

    /**
     * The session code of this server was refused: its entry leaves the recent list.
     */
    public static void sendInvalidSosBroadcast(Context context, ServerBean server) {
        if (context == null || server == null) {
            return;
        }
        Intent intent = new Intent(ACTION_INVALID_SOS).putExtra(EXTRA_UUID, server.getUuid());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private final BroadcastReceiver invalidSosReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String uuid = intent.getStringExtra(EXTRA_UUID);
            if (uuid != null && viewModel != null && userId != null) {
                viewModel.deleteByQuery(new AddressQuery(userId, uuid, 0));
            }
        }
    };

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnServerOptionListener) {
            listener = (OnServerOptionListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AccountItem account = ((RemoteApp) requireContext().getApplicationContext()).getAccount();
        if (account == null) {
            return;
        }
        userId = HostHashUtils.hashHostPort(account.enterprise, account.accountId, account.serverAddress);
        viewModel = new ViewModelProvider(requireActivity(), new DatabaseViewModelFactory(requireContext()))
                .get(DeviceViewModel.class);
        viewModel.getLiveListByQuery(new AddressQuery(userId, null, 0)).observe(getViewLifecycleOwner(), list -> {
            items.clear();
            if (list != null) {
                items.addAll(list);
                Collections.sort(items, (a, b) -> Long.compare(b.getStartTimestamp(), a.getStartTimestamp()));
            }
            adapter.notifyDataSetChanged();
        });
        LocalBroadcastManager.getInstance(requireContext())
                .registerReceiver(invalidSosReceiver, new IntentFilter(ACTION_INVALID_SOS));
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(invalidSosReceiver);
        super.onDestroyView();
    }

    public void exitEditMode() {
        if (editMode) {
            editMode = false;
            adapter.notifyDataSetChanged();
        }
    }

    private void open(RecentServer recent) {
        if (listener == null || !(getActivity() instanceof MainActivity)) {
            return;
        }
        RecentServerItem item = recent.toBean();
        SessionConfig config = ((MainActivity) getActivity()).buildBuilderOption(recent.sessionType, false);
        listener.onOptionSelected(item, config);
    }

    private class RecentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            RecentServer recent = items.get(position);
            ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(recent.getName());
            ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(recent.getHostname());
            holder.itemView.setOnClickListener(v -> open(recent));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
