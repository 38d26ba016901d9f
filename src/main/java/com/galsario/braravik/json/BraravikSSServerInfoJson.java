/*
 * Describes one support session device, bound by Gson: its ids and names, an OS code and version,
 * a public IP, online, offline and association times, idle time and the permission level it has
 * gained. Two nested groups cover sessions by service kind. CurrentSessionsDTO holds a list of
 * active remote connections, and LastSessionsDTO holds one latest remote connection with a
 * duration. The chat, cmpt, diagnosis and file kinds are typed Object, so Gson fills them with
 * generic maps, lists or primitives, whatever the JSON holds. The accessors only get and set, and
 * nothing is checked or derived.
 */
package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BraravikSSServerInfoJson {

    /**
     * This is 0 when acquired_permission is missing, and no mapping to named levels happens here.
     */
    @SerializedName("acquired_permission")
    private int acquiredPermission;
    /**
     * This time, and the online, offline and unattended times, stay as raw strings that nothing
     * here parses. Each one is null when its key is missing.
     */
    @SerializedName("associated_at")
    private String associatedAt;
    /**
     * This is null when current_sessions is missing, so check it before you call getRemote().
     */
    @SerializedName("current_sessions")
    private CurrentSessionsDTO currentSessions;
    @SerializedName("device_name")
    private String deviceName;
    @SerializedName("id")
    private int id;
    /**
     * This is 0 when idle_time is missing.
     */
    @SerializedName("idle_time")
    private int idleTime;
    /**
     * This is null when last_sessions is missing.
     */
    @SerializedName("last_sessions")
    private LastSessionsDTO lastSessions;
    @SerializedName("name")
    private String name;
    @SerializedName("offline_since")
    private String offlineSince;
    @SerializedName("online_since")
    private String onlineSince;
    /**
     * The OS is a numeric code, and no table here turns it into a name.
     */
    @SerializedName("os")
    private int os;
    /**
     * Reads false when os_logon_now is missing.
     */
    @SerializedName("os_logon_now")
    private boolean osLogonNow;
    @SerializedName("os_version")
    private String osVersion;
    @SerializedName("public_ip")
    private String publicIp;
    @SerializedName("unattended_until")
    private String unattendedUntil;

    public int getAcquiredPermission() {
        return this.acquiredPermission;
    }

    public String getAssociatedAt() {
        return this.associatedAt;
    }

    public CurrentSessionsDTO getCurrentSessions() {
        return this.currentSessions;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public int getId() {
        return this.id;
    }

    public int getIdleTime() {
        return this.idleTime;
    }

    public LastSessionsDTO getLastSessions() {
        return this.lastSessions;
    }

    public String getName() {
        return this.name;
    }

    public String getOfflineSince() {
        return this.offlineSince;
    }

    public String getOnlineSince() {
        return this.onlineSince;
    }

    public int getOs() {
        return this.os;
    }

    public String getOsVersion() {
        return this.osVersion;
    }

    public String getPublicIp() {
        return this.publicIp;
    }

    public String getUnattendedUntil() {
        return this.unattendedUntil;
    }

    public boolean isOsLogonNow() {
        return this.osLogonNow;
    }

    public void setAcquiredPermission(int acquiredPermission) {
        this.acquiredPermission = acquiredPermission;
    }

    public void setAssociatedAt(String associatedAt) {
        this.associatedAt = associatedAt;
    }

    public void setCurrentSessions(CurrentSessionsDTO currentSessions) {
        this.currentSessions = currentSessions;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIdleTime(int idleTime) {
        this.idleTime = idleTime;
    }

    public void setLastSessions(LastSessionsDTO lastSessions) {
        this.lastSessions = lastSessions;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOfflineSince(String offlineSince) {
        this.offlineSince = offlineSince;
    }

    public void setOnlineSince(String onlineSince) {
        this.onlineSince = onlineSince;
    }

    public void setOs(int os) {
        this.os = os;
    }

    public void setOsLogonNow(boolean osLogonNow) {
        this.osLogonNow = osLogonNow;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setPublicIp(String publicIp) {
        this.publicIp = publicIp;
    }

    public void setUnattendedUntil(String unattendedUntil) {
        this.unattendedUntil = unattendedUntil;
    }

    /**
     * This is a static nested class, so Gson can build it on its own. Its remote field is a list,
     * so several active connections can appear at once.
     */
    public static class CurrentSessionsDTO {

        /**
         * Gson reads an Object field by the JSON shape it finds. An object becomes a map, an array
         * becomes a list and a number becomes a Double, so {"chat": 3} leaves chat holding the
         * Double 3.0.
         */
        @SerializedName("chat")
        private Object chat;
        @SerializedName("cmpt")
        private Object cmpt;
        @SerializedName("diagnosis")
        private Object diagnosis;
        @SerializedName("file")
        private Object file;
        /**
         * This is a list here but a single object in LastSessionsDTO. If this key holds a JSON
         * object instead of an array, Gson throws JsonSyntaxException.
         */
        @SerializedName("remote")
        private List<RemoteDTO> remote;

        /**
         * Returns the raw Object that Gson built, so callers must check its runtime type before
         * they cast it.
         */
        public Object getChat() {
            return this.chat;
        }

        public Object getCmpt() {
            return this.cmpt;
        }

        public Object getDiagnosis() {
            return this.diagnosis;
        }

        public Object getFile() {
            return this.file;
        }

        /**
         * This is null when the remote key is missing from current_sessions.
         */
        public List<RemoteDTO> getRemote() {
            return this.remote;
        }

        public void setChat(Object chat) {
            this.chat = chat;
        }

        public void setCmpt(Object cmpt) {
            this.cmpt = cmpt;
        }

        public void setDiagnosis(Object diagnosis) {
            this.diagnosis = diagnosis;
        }

        public void setFile(Object file) {
            this.file = file;
        }

        public void setRemote(List<RemoteDTO> remote) {
            this.remote = remote;
        }

        /**
         * Holds one active remote connection: when it started, who made it and where it came from,
         * all as raw strings.
         */
        public static class RemoteDTO {
            @SerializedName("connected_at")
            private String connectedAt;
            @SerializedName("connected_by")
            private String connectedBy;
            @SerializedName("connected_from")
            private String connectedFrom;

            public String getConnectedAt() {
                return this.connectedAt;
            }

            public String getConnectedBy() {
                return this.connectedBy;
            }

            public String getConnectedFrom() {
                return this.connectedFrom;
            }

            public void setConnectedAt(String connectedAt) {
                this.connectedAt = connectedAt;
            }

            public void setConnectedBy(String connectedBy) {
                this.connectedBy = connectedBy;
            }

            public void setConnectedFrom(String connectedFrom) {
                this.connectedFrom = connectedFrom;
            }
        }
    }

    /**
     * Uses the same service keys as CurrentSessionsDTO, but remote is one latest connection
     * instead of a list.
     */
    public static class LastSessionsDTO {
        @SerializedName("chat")
        private Object chat;
        @SerializedName("cmpt")
        private Object cmpt;
        @SerializedName("diagnosis")
        private Object diagnosis;
        @SerializedName("file")
        private Object file;
        /**
         * This resolves to LastSessionsDTO.RemoteDTO, not the class with the same name in
         * CurrentSessionsDTO. If this key holds a JSON array, Gson throws JsonSyntaxException.
         */
        @SerializedName("remote")
        private RemoteDTO remote;

        public Object getChat() {
            return this.chat;
        }

        public Object getCmpt() {
            return this.cmpt;
        }

        public Object getDiagnosis() {
            return this.diagnosis;
        }

        public Object getFile() {
            return this.file;
        }

        public RemoteDTO getRemote() {
            return this.remote;
        }

        public void setChat(Object chat) {
            this.chat = chat;
        }

        public void setCmpt(Object cmpt) {
            this.cmpt = cmpt;
        }

        public void setDiagnosis(Object diagnosis) {
            this.diagnosis = diagnosis;
        }

        public void setFile(Object file) {
            this.file = file;
        }

        public void setRemote(RemoteDTO remote) {
            this.remote = remote;
        }

        /**
         * This class is separate from CurrentSessionsDTO.RemoteDTO even though the names match. It
         * has the same three string fields plus a duration.
         */
        public static class RemoteDTO {
            @SerializedName("connected_at")
            private String connectedAt;
            @SerializedName("connected_by")
            private String connectedBy;
            @SerializedName("connected_from")
            private String connectedFrom;
            /**
             * This is 0 when duration is missing.
             */
            @SerializedName("duration")
            private int duration;

            public String getConnectedAt() {
                return this.connectedAt;
            }

            public String getConnectedBy() {
                return this.connectedBy;
            }

            public String getConnectedFrom() {
                return this.connectedFrom;
            }

            public int getDuration() {
                return this.duration;
            }

            public void setConnectedAt(String connectedAt) {
                this.connectedAt = connectedAt;
            }

            public void setConnectedBy(String connectedBy) {
                this.connectedBy = connectedBy;
            }

            public void setConnectedFrom(String connectedFrom) {
                this.connectedFrom = connectedFrom;
            }

            public void setDuration(int duration) {
                this.duration = duration;
            }
        }
    }
}
