package com.galsario.remote.serverlist;

import androidx.annotation.NonNull;

import com.galsario.braravik.json.BraravikServerDetailJson;
import com.galsario.file.datalist.ChainFilter;
import com.galsario.remote.bean.ServerInfo;
import com.galsario.remote.utils.ObjectsExt;

import java.io.Serializable;
import java.util.Locale;

/**
 * One computer in the list: its ServerInfo plus the list's own state (favorite, selection,
 * the group it is shown in). The filters below match the items to hide (ChainFilter keeps the
 * rejected ones).
 */
public class ServerItem2 implements Serializable {
    private ServerInfo serverInfo;
    private transient BraravikServerDetailJson detail;
    private String groupLabel;
    private int groupPosition;
    private Integer scheduleId;
    private boolean favorite;
    private boolean selected;
    private boolean checked;
    private boolean exclusive;

    public ServerItem2(@NonNull ServerInfo serverInfo) {
        this.serverInfo = serverInfo;
    }

    public ServerInfo getServerInfo() {
        return serverInfo;
    }

    /**
     * Takes the newer info; returns whether anything changed.
     */
    public boolean update(@NonNull ServerInfo server) {
        if (ObjectsExt.nullSafeEquals(serverInfo, server)) {
            return false;
        }
        serverInfo = server;
        return true;
    }

    public BraravikServerDetailJson getDetail() {
        return detail;
    }

    /**
     * The computer's detail as the service last gave it (its connected user, its actions).
     */
    public void setDetail(BraravikServerDetailJson detail) {
        this.detail = detail;
    }

    /**
     * The label of the group the item is listed in; null in none (the details read the default group). The
     * computer's own group name is its uuid, the key the list selects it by.
     */
    public String getGroupName() {
        return groupLabel;
    }

    public void setGroupLabel(String groupLabel) {
        this.groupLabel = groupLabel;
    }

    public void setGroupPosition(int groupPosition) {
        this.groupPosition = groupPosition;
    }

    public void setScheduleId(Integer scheduleId) {
        this.scheduleId = scheduleId;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isExclusive() {
        return exclusive;
    }

    public void setExclusive(boolean exclusive) {
        this.exclusive = exclusive;
    }

    /**
     * Only computers the account may manage can be selected for group actions.
     */
    public boolean isSelectable() {
        return serverInfo.canManage();
    }

    /**
     * The streamer can show more than one display (feature 31).
     */
    public boolean isDualScreen() {
        return serverInfo.supportsFeature(31);
    }

    public static class OfflineFilter extends ChainFilter<ServerItem2> {
        public OfflineFilter(ChainFilter<ServerItem2> next) {
            super(next);
        }

        @Override
        protected boolean matches(@NonNull ServerItem2 item) {
            return !item.serverInfo.isOnline();
        }
    }

    public static class FavoriteFilter extends ChainFilter<ServerItem2> {
        public FavoriteFilter(ChainFilter<ServerItem2> next) {
            super(next);
        }

        @Override
        protected boolean matches(@NonNull ServerItem2 item) {
            return !item.favorite;
        }
    }

    /**
     * Hides items outside the chosen tag group; no group hides nothing.
     */
    public static class GroupFilter extends ChainFilter<ServerItem2> {
        private Integer group;

        public GroupFilter(ChainFilter<ServerItem2> next) {
            super(next);
        }

        public GroupFilter setGroup(Integer group) {
            this.group = group;
            return this;
        }

        @Override
        protected boolean matches(@NonNull ServerItem2 item) {
            return group != null && !group.equals(item.serverInfo.getChannelId());
        }
    }

    /**
     * Hides items whose searched fields do not contain the keyword (case-insensitive). The
     * computer name is searched when chosen; an empty keyword hides nothing.
     */
    public static class KeywordFilter extends ChainFilter<ServerItem2> {
        private String keyword;
        private boolean deviceName;
        private boolean user;
        private boolean notes;
        private boolean ip;
        private boolean computerName;
        private boolean domain;

        public KeywordFilter(ChainFilter<ServerItem2> next) {
            super(next);
        }

        public KeywordFilter setKeyword(String keyword) {
            this.keyword = keyword == null ? null : keyword.toLowerCase(Locale.US);
            return this;
        }

        public KeywordFilter setDeviceName(boolean deviceName) {
            this.deviceName = deviceName;
            return this;
        }

        public KeywordFilter setUser(boolean user) {
            this.user = user;
            return this;
        }

        public KeywordFilter setNotes(boolean notes) {
            this.notes = notes;
            return this;
        }

        public KeywordFilter setIp(boolean ip) {
            this.ip = ip;
            return this;
        }

        public KeywordFilter setComputerName(boolean computerName) {
            this.computerName = computerName;
            return this;
        }

        public KeywordFilter setDomain(boolean domain) {
            this.domain = domain;
            return this;
        }

        private boolean contains(boolean searched, String value) {
            return searched && value != null && value.toLowerCase(Locale.US).contains(keyword);
        }

        @Override
        protected boolean matches(@NonNull ServerItem2 item) {
            if (keyword == null || keyword.isEmpty()) return false;
            ServerInfo s = item.serverInfo;
            boolean found = contains(computerName, s.getName()) || contains(deviceName, s.getHostName())
                    || contains(user, s.getUserName()) || contains(notes, s.getExtra())
                    || contains(ip, s.getIp()) || contains(ip, s.getAddress()) || contains(domain, s.getDomain());
            return !found;
        }
    }
}
