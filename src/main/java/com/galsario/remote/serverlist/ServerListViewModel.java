/*
 * Keeps the server list shown by the UI, merging three sources keyed by group name: servers from
 * the braravik list, discovered servers and probed servers. The RefreshController pushes events
 * into the callback registered in the constructor. A full list (onServerListReady) rebuilds
 * groups, schedules and server items. Single discovery or probe events update one item at a time.
 * onResult rebuilds everything when needsRefresh was set in the meantime. Results are published
 * through MutableLiveData.setValue, which is only allowed on the main thread, so the callbacks
 * that publish are marked @MainThread. updateForeground chooses whether the braravik list is the
 * primary source and whether grouping is on.
 */
package com.galsario.remote.serverlist;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galsario.braravik.json.BraravikScheduleServerJson;
import com.galsario.remote.Resource;
import com.galsario.remote.bean.OptionEntry;
import com.galsario.remote.bean.OptionGroup;
import com.galsario.remote.bean.ServerInfo;
import com.galsario.remote.utils.ObjectsExt;
import com.galsario.remote.utils.ScheduleFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerListViewModel extends ViewModel {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Refresh");

    /**
     * Holds every refresh Resource passed to onResult, whatever its status.
     */
    private final MutableLiveData<Resource<ServerRefresher.RefreshResult>> searchResultLiveData = new MutableLiveData<>();
    private final MutableLiveData<RefreshScheduler.RefreshSchedule> stateLiveData = new MutableLiveData<>();
    private final MutableLiveData<Collection<ServerItem2>> serversLiveData = new MutableLiveData<>(new ArrayList<>());
    /**
     * Despite the names, this field carries the schedule list and scheduleGroupsLiveData carries
     * the group list; the getters below are paired to match.
     */
    private final MutableLiveData<List<ServerItem>> groupsLiveData = new MutableLiveData<>(new ArrayList<>());
    private final MutableLiveData<List<ServerItem>> scheduleGroupsLiveData = new MutableLiveData<>(new ArrayList<>());
    private final MutableLiveData<List<ServerListGroup.ServerListItem>> tagsLiveData = new MutableLiveData<>(new ArrayList<>());

    /**
     * One ServerItem2 per group name. Group items share these same objects, while each schedule
     * item gets its own copy.
     */
    private final Map<String, ServerItem2> servers = new ConcurrentHashMap<>();
    private final List<ServerItem> groups = new CopyOnWriteArrayList<>();
    private final List<ServerItem> schedules = new CopyOnWriteArrayList<>();

    /**
     * A later server with the same group name replaces the earlier one in each of these maps.
     */
    private final Map<String, ServerInfo> braravikServers = new ConcurrentHashMap<>();
    private final Map<String, ServerInfo> discoveryServers = new ConcurrentHashMap<>();
    private final Map<String, ServerInfo> probedServers = new ConcurrentHashMap<>();
    /**
     * Set when an event could not be applied on its own; onResult reads it and clears it.
     */
    private boolean needsRefresh;
    private boolean useBraravik = true;
    private boolean groupEnabled = true;

    /**
     * Without a clock, lastUpdateTime stays 0 and getElapsedTime always returns 0.
     */
    @Nullable
    private final Clock clock;
    private long lastUpdateTime;

    private final RefreshController source;

    public interface Clock {
        long now();
    }

    /**
     * The listener field's initializer runs before the constructor body, so listener is already
     * assigned when it is registered here.
     */
    ServerListViewModel(@NonNull RefreshController source, Clock clock) {
        this.clock = clock;
        this.source = source;
        source.setResultListener(listener);
        source.setScheduleListener(state -> ServerListViewModel.this.stateLiveData.setValue(state));
    }

    @NonNull
    private Resource.Status loadStatus = Resource.Status.INIT;

    private final ServerRefresher.RefreshCallback listener = new ServerRefresher.RefreshCallback() {

        @MainThread
        @Override
        public void onServerAdded(@NonNull ServerInfo server) {
            String groupName = server.getGroupName();
            discoveryServers.put(groupName, server);
            // When the braravik list is not the primary source, any discovery event asks for a
            // full rebuild in onResult.
            if (!useBraravik)
                needsRefresh = true;
            // A discovered server with no braravik entry is stored but not shown yet. The later
            // rebuild only lists it when useBraravik is false.
            if (!braravikServers.containsKey(groupName)) {
                LOG.trace("skip discovery server, due to braravik list no contains such srs");
                needsRefresh = true;
                return; // skip if the base server is not in the server list
            }
            // The braravik entry is the base and the discovered entry the override. The probed
            // entry is left out here, unlike in the full rebuilds.
            ServerInfo merged_server = new MergedServerSource()
                    .setBase(braravikServers.get(groupName))
                    .setOverride(server)
                    .getServer();
            updateServer(merged_server);
        }

        @MainThread
        @Override
        public void onServerListReady(@NonNull List<ServerInfo> servers, @Nullable List<BraravikScheduleServerJson> schedules, @Nullable OptionGroup tagBean) {
            LOG.trace("");
            // The list already held by tagsLiveData is cleared and refilled in place, so anyone
            // holding that list sees the change before setValue is called.
            List<ServerListGroup.ServerListItem> tags = tagsLiveData.getValue();
            tags.clear();
            groups.clear();
            // The default group is always first, so the mergeServer loop below reaches it before
            // any tag group.
            groups.add(ServerItem.defaultGroup());
            ServerListViewModel.this.schedules.clear();
            if (tagBean != null) {
                final List<OptionEntry> items = tagBean.items;
                if (items != null && !items.isEmpty()) {
                    for (OptionEntry entry : items) {
                        // Each tag entry becomes a GROUP item whose id is the entry's value;
                        // servers join it when their channel id equals that id.
                        ServerItem group = new ServerItem.Builder()
                                .setKind(ServerItem.ServerItemKind.GROUP)
                                .setId(entry.value)
                                .setLabel(entry.label)
                                // the chooser and the rename dialog read a group's name
                                .setName(entry.label)
                                .setCount(entry.getCount())
                                .setPosition(entry.getPosition())
                                .setEnabled(entry.enabled)
                                .build();
                        groups.add(group);
                        tags.add(ServerListGroup.ServerListItem.ofGroup(group));
                    }
                }
            }

            if (schedules != null && !schedules.isEmpty()) {
                for (BraravikScheduleServerJson json : schedules) {
                    ServerItem schedule = new ServerItem.Builder()
                            .setKind(ServerItem.ServerItemKind.SCHEDULE)
                            .setId(json.getId())
                            .setName(ScheduleFormatter.formatScheduleName(json))
                            .setCount(json.getConn_pool())
                            .setTimeslotId(json.getTimeslot_id())
                            .setTime(ScheduleFormatter.formatScheduleTime(json))
                            .build();
                    ServerListViewModel.this.schedules.add(schedule);
                }
            }
            // Only the braravik map is replaced here. Discovery and probe results from earlier
            // events are kept and merged into the rebuilt items.
            ServerListViewModel.this.braravikServers.clear();
            for (ServerInfo server : servers)
                ServerListViewModel.this.braravikServers.put(server.getGroupName(), server);

            // Only braravik names are listed on this path, whatever useBraravik says. The groups
            // and schedules were rebuilt as new objects above, so their item maps start empty.
            Set<String> sum_servers = new HashSet<>();
            sum_servers.addAll(ServerListViewModel.this.braravikServers.keySet());
            ServerListViewModel.this.servers.clear();
            for (String gn : sum_servers) {
                ServerInfo merged_server = new MergedServerSource()
                        .setBase(ServerListViewModel.this.braravikServers.get(gn))
                        .setOverride(ServerListViewModel.this.discoveryServers.get(gn))
                        .setFallback(ServerListViewModel.this.probedServers.get(gn))
                        .getServer();
                mergeServer(merged_server, ServerListViewModel.this.servers, ServerListViewModel.this.groups,
                        ServerListViewModel.this.schedules, groupEnabled);
            }

            // Each tag takes the member count of the first group whose id equals its tagId. A tag
            // with no matching group keeps the count it was built with.
            for (ServerItem group : groups) {
                for (ServerListGroup.ServerListItem tag : tags) {
                    if (ObjectsExt.nullSafeEquals(tag.tagId, group.id)) {
                        tag.setCount(group.items.size());
                        break;
                    }
                }

            }

            Collection<ServerItem2> server_list = new ArrayList<>();
            for (Map.Entry<String, ServerItem2> entry : ServerListViewModel.this.servers.entrySet())
                server_list.add(entry.getValue());
            serversLiveData.setValue(server_list);

            // With grouping off, the group, schedule and tag LiveData are not set here and keep
            // their previous values.
            if (groupEnabled) {
                // group alone
                List<ServerItem> groups1 = new ArrayList<>(groups);
                scheduleGroupsLiveData.setValue(groups1);

                // schedule alone
                List<ServerItem> schedules1 = new ArrayList<>(ServerListViewModel.this.schedules);
                groupsLiveData.setValue(schedules1);

                // tags
                tagsLiveData.setValue(tags);
            }
        }

        @Override
        @MainThread
        public void onResult(@NonNull Resource<ServerRefresher.RefreshResult> result) {
            LOG.trace("result.status:{}", result.status);

            // Every status is recorded, including LOADING, which isLoading reports.
            loadStatus = result.status;
            switch (result.status) {
                case SUCCESS:
                case ERROR:
                    // Only a successful refresh moves the timestamp. An ERROR still runs the
                    // deferred rebuild below.
                    if (Resource.Status.SUCCESS == result.status && clock != null) {
                        lastUpdateTime = clock.now();
                    }
                    if (needsRefresh) {
                        needsRefresh = false;
                        Set<String> sum_servers = new HashSet<>();
                        // Example: with useBraravik false, discovery {a, b} and probed {b, c}, the
                        // rebuild lists a, b and c. Each one is merged with its braravik entry
                        // when there is one.
                        if (useBraravik)
                            sum_servers.addAll(ServerListViewModel.this.braravikServers.keySet());
                        else {
                            sum_servers.addAll(ServerListViewModel.this.discoveryServers.keySet());
                            sum_servers.addAll(ServerListViewModel.this.probedServers.keySet());
                        }
                        Collection<ServerItem2> server_list = new ArrayList<>();

                        // The group and schedule objects are reused on this path, so their item
                        // maps are emptied in place before servers are reassigned.
                        ServerListViewModel.this.servers.clear();
                        for (ServerItem group : ServerListViewModel.this.groups)
                            group.items.clear();
                        for (ServerItem schedule : ServerListViewModel.this.schedules)
                            schedule.items.clear();
                        for (String gn : sum_servers) {
                            ServerInfo merged_server = new MergedServerSource()
                                    .setBase(ServerListViewModel.this.braravikServers.get(gn))
                                    .setOverride(ServerListViewModel.this.discoveryServers.get(gn))
                                    .setFallback(ServerListViewModel.this.probedServers.get(gn))
                                    .getServer();
                            mergeServer(merged_server, ServerListViewModel.this.servers, ServerListViewModel.this.groups,
                                    ServerListViewModel.this.schedules, groupEnabled);
                        }

                        for (Map.Entry<String, ServerItem2> entry : ServerListViewModel.this.servers.entrySet())
                            server_list.add(entry.getValue());
                        serversLiveData.setValue(server_list);
                        if (groupEnabled) {
                            // group alone
                            List<ServerItem> groups = new ArrayList<>(ServerListViewModel.this.groups);
                            scheduleGroupsLiveData.setValue(groups);

                            // schedule alone
                            List<ServerItem> schedules = new ArrayList<>(ServerListViewModel.this.schedules);
                            groupsLiveData.setValue(schedules);
                        }
                    }
                    break;
            }
            // Published after the list LiveData, so an observer of the result is notified after
            // the lists are set.
            searchResultLiveData.setValue(result);
        }

        @Override
        public void onStyleStarted(@NonNull ServerRefresher.RefreshStyle style) {
            // A new discovery or probe pass drops that source's previous results, so servers that
            // vanished are not merged again. Other styles leave both maps alone.
            switch (style) {
                case DISCOVERY:
                    discoveryServers.clear();
                    break;
                case PROBE:
                    probedServers.clear();
                    break;
            }
        }

        @MainThread
        @Override
        public void onProbeServerAdded(@NonNull ServerInfo server) {
            String groupName = server.getGroupName();
            probedServers.put(groupName, server);
            // Unlike onServerAdded, with useBraravik false the probed server is still applied at
            // once, with a null base when braravik has no entry. It also marks a rebuild.
            if (!useBraravik) {
                needsRefresh = true;
            } else if (!braravikServers.containsKey(groupName)) {
                LOG.trace("skip probed server, due to braravik list no contains such srs");
                needsRefresh = true;
                return; // skip if the base server is not in the server list
            }
            // The probed entry is passed as the fallback, not the override.
            ServerInfo merged_server = new MergedServerSource()
                    .setBase(braravikServers.get(groupName))
                    .setFallback(server)
                    .getServer();
            updateServer(merged_server);
        }

        private void updateServer(ServerInfo server) {
            // A null merge result is ignored.
            if (server != null) {
                final String groupName = server.getGroupName();
                boolean changed;
                ServerItem2 old_item = ServerListViewModel.this.servers.get(groupName);
                // An existing item is updated in place and publishes only if update reports a
                // change. A new item only enters the server map: it joins no group or schedule
                // until the next full rebuild.
                if (old_item != null)
                    changed = old_item.update(server);
                else {
                    changed = true;
                    ServerItem2 newItem = new ServerItem2(server);
                    ServerListViewModel.this.servers.put(groupName, newItem);
                }

                if (changed) {
                    Collection<ServerItem2> serverList = new ArrayList<>();
                    for (Map.Entry<String, ServerItem2> entry : ServerListViewModel.this.servers.entrySet())
                        serverList.add(entry.getValue());
                    serversLiveData.setValue(serverList);
                }
            }
        }
    };

    private static boolean isNonZero(Integer id) {
        // Both null and 0 mean the server names no channel.
        return id != null && 0 != id;
    }

    /**
     * Returns whether the server map changed. An existing item is updated but never regrouped;
     * only a new item is placed in a group and in schedules, and only when grouping is on.
     */
    private static boolean mergeServer(@Nullable ServerInfo server,
                                       @NonNull Map<String, ServerItem2> servers,
                                       @NonNull List<ServerItem> groups,
                                       @NonNull List<ServerItem> schedules,
                                       boolean groupEnabled) {

        if (server == null)
            return false;

        final String groupName = server.getGroupName();
        ServerItem2 oldItem = servers.get(groupName);
        if (oldItem != null) {
            boolean changed = oldItem.update(server);
            if (!changed)
                LOG.trace("no change");
            return changed;
        }
        // default group
        ServerItem itemDefaultGroup = null;

        boolean groupAssigned = false;

        ServerItem2 newItem = new ServerItem2(server);
        servers.put(groupName, newItem);

        if (groupEnabled) {
            // The default group is added if the list is empty, so a new server always has a place
            // to go.
            if (groups.isEmpty()) {
                groups.add(ServerItem.defaultGroup());
            }

            final Integer channelId = server.getChannelId();
            // Groups are walked in list order and the first match wins. itemDefaultGroup is only
            // recorded if the loop reaches the default group before it breaks.
            for (ServerItem group : groups) {
                if (group.kind == ServerItem.ServerItemKind.DEFAULT_GROUP) {
                    itemDefaultGroup = group;
                }

                // server not belong to any group
                if (group.kind == ServerItem.ServerItemKind.DEFAULT_GROUP && !isNonZero(channelId)) {
                    group.items.put(groupName, newItem);
                    newItem.setGroupLabel(group.label);
                    newItem.setGroupPosition(group.getPosition());
                    groupAssigned = true;
                    break;
                } else if (isNonZero(channelId) && channelId.equals(group.id)) {
                    // server belong to the specified group
                    group.items.put(groupName, newItem);
                    newItem.setGroupLabel(group.label);
                    newItem.setGroupPosition(group.getPosition());
                    groupAssigned = true;
                    break;
                }
            }

            // since no valid server group assigned, assign to default
            if (null != itemDefaultGroup && !groupAssigned) {
                itemDefaultGroup.items.put(groupName, newItem);
                newItem.setGroupLabel(itemDefaultGroup.label);

                // put to default group first, clear channel_id
                server.setChannelId(null);

                newItem.setGroupPosition(itemDefaultGroup.getPosition());
            }

            Integer[] schedule_ids = server.getSupportedIds();
            if (null != schedule_ids) {
                // Example: supported ids [2, 4] and schedules with ids 1, 2 and 3 put a copy of
                // the server only under schedule 2, tagged with schedule id 2.
                Set<Integer> ids = new HashSet<>(Arrays.asList(schedule_ids));
                for (ServerItem item : schedules) {
                    if ((item.kind == ServerItem.ServerItemKind.SCHEDULE) && ids.contains(item.id)) {
                        ServerItem2 scheduleItem = new ServerItem2(server);
                        scheduleItem.setScheduleId(item.id);
                        item.items.put(groupName, scheduleItem);
                    }
                }
            }
        }

        return true;
    }

    public void updateForeground(@Nullable RefreshArguments foreground, @Nullable RefreshArguments background) {
        // The controller gets both argument sets first. Foreground arguments, when present, decide
        // the flags; with both null the flags keep their current values.
        source.setServers(foreground, background);

        if (null != foreground) {
            useBraravik = foreground.isCloudEnabled();
            // Grouping follows the arguments' force-probe flag.
            groupEnabled = foreground.isForceProbe();
        } else if (null != background) {
            useBraravik = background.isCloudEnabled();
            groupEnabled = background.isForceProbe();
        }
    }

    public MutableLiveData<List<ServerListGroup.ServerListItem>> getTagsLiveData() {
        return tagsLiveData;
    }

    public MutableLiveData<List<ServerItem>> getGroupsLiveData() {
        return scheduleGroupsLiveData;
    }

    public long getElapsedTime() {
        // Returns 0 until the first successful result, and otherwise the clock units passed since
        // it. Example: last update 10000 and now 25000 gives 15000.
        if (lastUpdateTime == 0) return 0;
        return clock != null ? clock.now() - lastUpdateTime : 0;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public MutableLiveData<RefreshScheduler.RefreshSchedule> getStateLiveData() {
        return stateLiveData;
    }

    public MutableLiveData<Resource<ServerRefresher.RefreshResult>> getSearchResultLiveData() {
        return searchResultLiveData;
    }

    public MutableLiveData<List<ServerItem>> getScheduleGroupsLiveData() {
        return groupsLiveData;
    }

    public MutableLiveData<Collection<ServerItem2>> getServersLiveData() {
        return serversLiveData;
    }

    public boolean isLoading() {
        return loadStatus == Resource.Status.LOADING;
    }

    public void clearData() {
        // Only the server, group and schedule LiveData are emptied. Tags and the internal maps are
        // kept, so the next rebuild brings the old sources back.
        serversLiveData.setValue(new ArrayList<>());
        scheduleGroupsLiveData.setValue(new ArrayList<>());
        groupsLiveData.setValue(new ArrayList<>());
    }

    public void scheduleRefresh(long initialDelay, @NonNull TimeUnit unit) {
        source.start(initialDelay, unit);
    }

    public void stop() {
        source.stop();
    }
}
