package com.galsario.remote.utils;

import androidx.annotation.Nullable;

import com.galsario.braravik.Platform;
import com.galsario.braravik.json.BraravikServerJson;
import com.galsario.braravik.json.BraravikTagsJson.BraravikTagJson;
import com.galsario.remote.bean.OptionEntry;
import com.galsario.remote.bean.OptionGroup;
import com.galsario.remote.bean.ServerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the web service's computer list into the entries and groups of the main screen.
 */
public class ServerListConverter {
    /**
     * One entry per computer, keyed by its device uuid, in its first group and its schedules. A
     * shared computer carries its share token as the category. Null for a null list.
     */
    @Nullable
    public static List<ServerInfo> convertServers(@Nullable List<BraravikServerJson> servers, boolean shared) {
        if (servers == null) {
            return null;
        }
        List<ServerInfo> result = new ArrayList<>();
        for (BraravikServerJson server : servers) {
            ServerInfo info = new ServerInfo()
                    .setUuid(server.getDevUUID())
                    .setGroupName(server.getDevUUID())
                    .setName(server.getName())
                    .setHostName(server.getHostName())
                    .setServerOnline(server.isOnline())
                    // someone is connected to it (read as the detail's active and a recent computer's connected)
                    .setTrusted(server.isConnected())
                    .setVersion(server.getVersion())
                    .setFeatures(server.getCapability())
                    // the computer's SRS type is its connection mode, as a recent computer's is (RecentServer)
                    .setConnectionMode(server.getSrsType())
                    // the access permission, which the list's PermissionChecker reads as the feature mask
                    .setFeatureMask(server.getAccessPermission())
                    // its OS, which the list sorts by, as a service token's server type gives it (ServiceTokenTask)
                    .setServerType(Platform.fromLegacyId(server.getOs()).platformId);
            // category 3, a shared computer's, as a service token's category gives it (ServiceTokenTask)
            if (shared) {
                info.setCategory(server.getShareToken(), 3);
            }
            List<Integer> tagIds = server.getTagIds();
            if (tagIds != null && !tagIds.isEmpty()) {
                info.setChannelId(tagIds.get(0));
            }
            List<Integer> scheduleIds = server.getScheduleIds();
            if (scheduleIds != null) {
                info.setSupportedIds(scheduleIds.toArray(new Integer[0]));
            }
            result.add(info);
        }
        return result;
    }

    /**
     * One option per group, counting the computers in it; primary counts all computers and
     * secondary those in no group.
     */
    public static OptionGroup buildOptionGroups(@Nullable List<BraravikServerJson> servers,
                                                @Nullable List<BraravikServerJson> sharedServers,
                                                @Nullable List<BraravikTagJson> tags) {
        List<BraravikServerJson> all = new ArrayList<>();
        if (servers != null) {
            all.addAll(servers);
        }
        if (sharedServers != null) {
            all.addAll(sharedServers);
        }
        int notInGroup = 0;
        int[] counts = new int[tags == null ? 0 : tags.size()];
        for (BraravikServerJson server : all) {
            List<Integer> tagIds = server.getTagIds();
            if (tags == null || tagIds == null || tagIds.isEmpty()) {
                notInGroup++;
                continue;
            }
            for (Integer tagId : tagIds) {
                for (int i = 0; i < tags.size(); i++) {
                    if (tagId.equals(tags.get(i).getId())) {
                        counts[i]++;
                        break;
                    }
                }
            }
        }
        List<OptionEntry> items = new ArrayList<>();
        for (int i = 0; i < counts.length; i++) {
            BraravikTagJson tag = tags.get(i);
            items.add(new OptionEntry(tag.getId(), tag.getName(), counts[i], tag.getManageable()));
        }
        return new OptionGroup(items, all.size(), notInGroup);
    }
}
