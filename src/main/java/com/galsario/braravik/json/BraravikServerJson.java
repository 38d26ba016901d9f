/*
 * Holds one remote server entry as mapped by Gson from JSON, each field bound to the key in its
 * SerializedName annotation. Most getters return the stored value unchanged, but the is* getters
 * and getPubPort turn a null (absent) value into false or 0. getCapability builds a BitFlags from
 * whichever of the two capability fields is present. Many fields have no setter here, so they hold
 * only what deserialization put in them. The nested BraravikQuicInterface holds an fqdn string and
 * a port with chainable setters.
 */
package com.galsario.braravik.json;

import app.util.UrlUtils;

import com.google.gson.annotations.SerializedName;
import com.galsario.braravik.BitFlags;

import java.util.List;

public class BraravikServerJson {
    @SerializedName("access_permission")
    private Integer access_permission;
    /**
     * Numeric form of the capability flags. getCapability reads it only when capabilityHex is
     * empty, and setCapability writes it together with the encoded form.
     */
    @SerializedName("capability")
    @Deprecated
    private Long capability;
    @SerializedName("capability_hex")
    private String capabilityHex;
    @SerializedName("connected")
    private Boolean connected;
    @SerializedName("dev_uuid")
    private String dev_uuid;
    @SerializedName("extra_info")
    private BraravikServerExtraInfoJson extra_info;
    @SerializedName("host_name")
    private String host_name;
    @SerializedName("mds_client_name")
    private String mds_client_name;
    @SerializedName("mds_gateway")
    private Boolean mds_gateway;
    @SerializedName("meeting")
    private Boolean meeting;
    @SerializedName("name")
    private String name;

    @SerializedName("network_interfaces")
    private List<BraravikNetworkInterfaceJson> network_interfaces;
    @SerializedName("note")
    private String note;

    @SerializedName("online")
    private Boolean online;

    /**
     * Primitive with an initializer, so an entry without the os key keeps 0 instead of null.
     */
    @SerializedName("os")
    private int os = 0;
    @SerializedName("os_logon")
    private Boolean os_logon;
    @SerializedName("os_logon_info")
    private BraravikOSLogon os_logon_info;
    @SerializedName("os_version")
    private String osVersion;
    @SerializedName("private_ip_addr")
    private String private_ip_addr;
    /**
     * Boxed, so a missing port key leaves null, which getPubPort maps to 0.
     */
    @SerializedName("port")
    private Integer port;
    @SerializedName("pub_ip")
    private String pub_ip;
    @SerializedName("quic")
    private BraravikQuicInterface quicInterface;
    @SerializedName("rds_uuid")
    private String rdsUuid;
    @SerializedName("relay_interface")
    private BraravikRelayInfoJson.BraravikRelayJson relay_interface;
    @SerializedName("schedule_ids")
    private List<Integer> scheduleIds;
    @SerializedName("share_token")
    private String share_token;
    @SerializedName("spid")
    private String spid;
    /**
     * Primitive, so a missing srs_type reads as 0.
     */
    @SerializedName("srs_type")
    private int srsType;
    @SerializedName("superuser")
    private Boolean superuser;
    @SerializedName("tag_id")
    private Integer tag_id;
    @SerializedName("tag_ids")
    private List<Integer> tag_ids;
    @SerializedName("version")
    private String version;

    public BraravikServerJson() {}

    public Integer getAccessPermission() {
        return access_permission;
    }

    /**
     * Prefers capabilityHex: when UrlUtils.isEmpty reports it non-empty, the flags are decoded
     * from it and capability is ignored. Otherwise the long is used, with null treated as 0, so an
     * entry carrying neither field still yields a BitFlags built from 0 rather than null. A new
     * BitFlags is built on each call, so changing the returned object does not change this entry.
     */
    public BitFlags getCapability() {
        if (!UrlUtils.isEmpty(capabilityHex)) {
            return new BitFlags().fromEncodedString(capabilityHex);
        } else {
            return new BitFlags().setFromLong(0, null == this.capability ? 0 : this.capability);
        }
    }

    public String getDevUUID() {
        return dev_uuid;
    }
    public BraravikServerExtraInfoJson getExtraInfo() {return extra_info;}
    public String getHostName() {
        return host_name;
    }
    public String getMdsClientName() {
        return mds_client_name;
    }
    public String getName() {
        return name;
    }
    public List<BraravikNetworkInterfaceJson> getNetworkInterfaces() {return network_interfaces;}
    public String getNote() {
        return note;
    }
    public int getOs() {
        return os;
    }
    public BraravikOSLogon getOsLogon() {
        return os_logon_info;
    }
    public String getOsVersion() {
        return osVersion;
    }
    public String getPrivateIpAddr() {
        return private_ip_addr;
    }
    /**
     * Reads the value stored from the port key, for example 0 for an entry that has no port key.
     */
    public int getPubPort() {
        return port != null ? port : 0;
    }
    public String getPubIp() {
        return pub_ip;
    }
    public BraravikQuicInterface getQuicInterface() {
        return quicInterface;
    }
    public String getRdsUuid() {
        return rdsUuid;
    }
    public BraravikRelayInfoJson.BraravikRelayJson getRelayInterface() {
        return relay_interface;
    }
    public List<Integer> getScheduleIds() {
        return scheduleIds;
    }
    public String getShareToken() {
        return share_token;
    }
    public String getSpid() {
        return spid;
    }
    public int getSrsType() {
        return srsType;
    }
    public Integer getTagId() {return tag_id;}
    public List<Integer> getTagIds() {return tag_ids;}
    public String getVersion() {
        return version;
    }

    /**
     * Like the other is* getters below, a null Boolean (key absent) reads as false, so callers
     * cannot tell absent from false.
     */
    public boolean isConnected() {
        return connected != null ? connected : false;
    }

    public boolean isMdsGateway() {
        return mds_gateway != null ? mds_gateway : false;
    }
    public boolean isMeeting() {
        return meeting != null ? meeting : false;
    }
    public boolean isOnline() {
        return online != null ? online : false;
    }
    public boolean isOsLogon() {
        return os_logon != null ? os_logon : false;
    }
    public boolean isSuperuser() {
        return superuser != null ? superuser : false;
    }

    public void setAccessPermission(Integer permission) {
        this.access_permission = permission;
    }

    /**
     * Writes both forms from the same flags so either branch of getCapability sees them. flags
     * must not be null, since both calls dereference it.
     */
    public void setCapability(BitFlags flags) {
        capability = flags.toLong();
        capabilityHex = flags.toEncodedString();
    }
    public void setConnected(Boolean connected) {
        this.connected = connected;
    }
    public void setDevUuid(String devUUID) {
        this.dev_uuid = devUUID;
    }
    public void setExtraInfo(BraravikServerExtraInfoJson extra_info) {
        this.extra_info = extra_info;
    }

    public void setHostName(String hostName) {
        this.host_name = hostName;
    }
    public void setName(String name) {this.name = name;}
    public void setNetworkInterfaces(List<BraravikNetworkInterfaceJson> networkInterfaces) {
        this.network_interfaces = networkInterfaces;
    }
    public void setNote(String note) {this.note = note;}
    public void setOs(int os) {this.os = os;}
    /**
     * Takes a primitive that is autoboxed, so this setter can never put null back into os_logon.
     */
    public void setOsLogon(boolean logon) {
        os_logon = logon;
    }
    public void setOsLogonInfo(BraravikOSLogon logonInfo) {
        os_logon_info = logonInfo;
    }
    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }
    public void setPrivateIpAddr(String ipAddr) {
        private_ip_addr = ipAddr;
    }
    public void setRdsUuid(String uuid) {this.rdsUuid = uuid;}
    public void setSrsType(int type) {srsType = type;}

    /**
     * Setters return this so calls can chain, as in new
     * BraravikQuicInterface().setFqdn(name).setPort(443). getPort returns the boxed value as
     * stored, so it is null when absent, unlike the outer getPubPort.
     */
    public static class BraravikQuicInterface {
        @SerializedName("fqdn")
        private String fqdn;
        @SerializedName("port")
        private Integer port;

        public BraravikQuicInterface() {}

        public String getFqdn() {
            return fqdn;
        }

        public Integer getPort() {
            return port;
        }

        public BraravikQuicInterface setFqdn(String fqdn) {
            this.fqdn = fqdn;
            return this;
        }

        public BraravikQuicInterface setPort(Integer port) {
            this.port = port;
            return this;
        }
    }
}
