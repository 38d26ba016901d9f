/*
 * Describes a server's initialization payload mapped through Gson. It covers identity (dev_uuid,
 * sub_uuid, name, host name), OS and architecture details, network interfaces, public key, uptime
 * and local time. It also holds an extra-info block and nested business team, on-premise host and
 * rmm code nodes. Capability is kept in two forms, a deprecated Long and a hex string:
 * getCapability turns either one into a BitFlags value, and setCapability writes both.
 */
package com.galsario.braravik.json;

import app.util.UrlUtils;

import com.google.gson.annotations.SerializedName;
import com.galsario.braravik.BitFlags;

import java.util.List;

public class BraravikServerInitJson {

    @SerializedName("architecture")
    private String architecture;

    /**
     * Nested team deployment node; null when business_team is absent.
     */
    @SerializedName("business_team")
    private BraravikServerBusinessNode business_team;

    @SerializedName("dev_uuid")
    private String dev_uuid;

    /**
     * Its own os field defaults to 0xFFFF while the top-level os defaults to 0, so the two can
     * disagree when only one key is sent.
     */
    @SerializedName("extra_info")
    private BraravikServerExtraInfoJson extra_info;

    @SerializedName("host_name")
    private String host_name;

    @SerializedName("local_time")
    private String localTime;

    @SerializedName("name")
    private String name;

    /**
     * Null when network_interfaces is absent, not an empty list.
     */
    @SerializedName("network_interfaces")
    private List<BraravikNetworkInterfaceJson> network_interfaces;

    @SerializedName("on_premise")
    private BraravikServerPremise on_premise;

    /**
     * Gson runs the implicit no-arg constructor, so 0 remains when "os" is absent.
     * BraravikServerExtraInfoJson defaults to 0xFFFF instead.
     */
    @SerializedName("os")
    private int os = 0;

    @SerializedName("os_build")
    private String osBuild;

    @SerializedName("os_build_rev")
    private String osBuildRev;

    @SerializedName("os_product")
    private String osProduct;

    @SerializedName("public_key")
    private String publicKey;

    @SerializedName("rmm")
    private BraravikServerRmmNode rmm;

    @SerializedName("sub_uuid")
    private String sub_uuid;

    @Deprecated
    private Long capability;

    /**
     * Encoded form written alongside capability; when it is not empty, getCapability decodes it
     * and ignores the Long.
     */
    @SerializedName("capability_hex")
    private String capabilityHex;

    @SerializedName("uptime")
    private Long uptime;

    /**
     * Primitive int, so an absent infra_gen_status reads as 0.
     */
    @SerializedName("infra_gen_status")
    private int infraGenStatus;

    public String                                  getArchitecture(){return architecture;}
    public BraravikServerBusinessNode                getBusinessTeam(){ return business_team; }
    /**
     * Builds a fresh BitFlags on every call rather than caching one, so a caller must pass a
     * changed value back through setCapability for it to be stored.
     */
    public BitFlags                                getCapability(){
        // The hex string wins whenever UrlUtils.isEmpty reports it non-empty, even if the Long is
        // also set.
        if (!UrlUtils.isEmpty(capabilityHex)) {
            return new BitFlags().fromEncodedString(capabilityHex);
        }
        // Fallback for payloads without a usable hex form; the null check keeps unboxing from
        // throwing when capability is also absent, which yields flags built from 0L.
        return new BitFlags().setFromLong(0, (capability == null)?0L:capability);
    }
    public String                                  getDevUUID(){ return dev_uuid; }
    public BraravikServerExtraInfoJson               getExtraInfo(){ return extra_info; }
    public String                                  getHostName(){ return host_name; }
    public int                                     getInfraGenStatus(){return infraGenStatus;}
    public String                                  getLocalTime(){return localTime;}
    public String                                  getName(){ return name; }
    public List<BraravikNetworkInterfaceJson>        getNetworkInterfaces(){return network_interfaces;}
    public int                                     getOs(){ return os; }
    public String                                  getOsBuild(){return osBuild;}
    public String                                  getOsBuildRev(){return osBuildRev;}
    public String                                  getOsProduct(){ return osProduct; }
    public BraravikServerPremise                     getPremise(){ return on_premise; }
    public String                                  getPublicKey(){ return publicKey; }
    public BraravikServerRmmNode                     getRmm(){ return rmm; }
    public String                                  getSubUuid(){return sub_uuid;}
    public Long                                    getUptime(){return uptime;}

    /**
     * These setters return void, unlike the chaining setters in BraravikServerExtraInfoJson.
     */
    public void        setArchitecture(String architecture){
        this.architecture = architecture;
    }
    public void        setBusinessTeam(BraravikServerBusinessNode businessNode){
        this.business_team = businessNode;
    }
    /**
     * Writes both forms so a reader of either key sees the same flags. capability must not be
     * null, since toLong is called on it.
     */
    public void        setCapability(BitFlags capability){
        this.capability = capability.toLong();
        this.capabilityHex = capability.toEncodedString();
    }
    public void        setDevUuid(String devUuid){
        this.dev_uuid = devUuid;
    }
    public void        setExtraInfo(BraravikServerExtraInfoJson extraInfo){
        this.extra_info = extraInfo;
    }
    public void        setHostName(String hostName){
        this.host_name = hostName;
    }
    public void        setInfraGenStatus(int status){this.infraGenStatus = status;}
    public void        setLocalTime(String localTime){
        this.localTime = localTime;
    }
    public void        setName(String name){
        this.name = name;
    }
    public void        setNetworkInterfaces(List<BraravikNetworkInterfaceJson> nics){
        this.network_interfaces = nics;
    }
    public void        setOs(int os){
        this.os =os;
    }
    public void        setOsBuild(String build){
        this.osBuild = build;
    }
    public void        setOsBuildRev(String buildRev){
        this.osBuildRev = buildRev;
    }
    public void        setOsProduct(String osProduct){
        this.osProduct = osProduct;
    }
    public void        setPremise(BraravikServerPremise premise){ this.on_premise = premise; }
    public void        setPublicKey(String publicKey){
        this.publicKey = publicKey;
    }
    public void        setRmm(BraravikServerRmmNode rmm){ this.rmm = rmm; }
    public void        setSubUuid(String subUUID){
        this.sub_uuid = subUUID;
    }
    public void        setUptime(Long uptime){
        this.uptime = uptime;
    }

    /**
     * Team deployment state: alert profile, preference policy and tag ids, a deployed flag, a
     * policy and a team code. Java names differ from keys; for example, deployAlertProfileId maps
     * to deployed_alert_profile_id, and getDeployedTag returns deployed_tag_id.
     */
    public static class BraravikServerBusinessNode{

        @SerializedName("deployed_alert_profile_id")
        private String     deployAlertProfileId;

        @SerializedName("deployed_preference_policy_id")
        private String     deployed_preference_policy_id;

        @SerializedName("deployed")
        private Boolean    deployed;

        @SerializedName("deployed_tag_id")
        private String     deployed_tag_id;

        @SerializedName("policy")
        private BraravikPolicysJson.BraravikPolicy policy;

        @SerializedName("team_code")
        private String     team_code;

        public String                     getDeployAlertProfileId(){ return deployAlertProfileId; }
        public String                     getDeployPrefPolicyId(){ return deployed_preference_policy_id; }
        public String                     getDeployedTag(){ return deployed_tag_id; }
        public BraravikPolicysJson.BraravikPolicy         getPolicy(){ return policy; }
        public String                     getTeamCode(){ return team_code; }
        /**
         * Boxed Boolean, null when "deployed" is absent, so callers must check before unboxing.
         */
        public Boolean                    isDeployed(){ return deployed; }

        public void                       setDeployAlertProfileId(String alertProfileId){
            this.deployAlertProfileId = alertProfileId;
        }
        public void                       setDeployPrefPolicyId(String prefPolicyId){
            this.deployed_preference_policy_id = prefPolicyId;
        }
        public void                       setDeployed(Boolean deployed){
            this.deployed = deployed;
        }
        public void                       setDeployedTag(String deployTag){
            this.deployed_tag_id = deployTag;
        }
        public void                       setPolicy(BraravikPolicysJson.BraravikPolicy policy){
            this.policy = policy;
        }
        public void                       setTeamCode(String teamCode){
            this.team_code = teamCode;
        }
    }

    /**
     * On-premise host address and port; host_port is a boxed Integer, so an unset port stays null
     * rather than 0.
     */
    public static class BraravikServerPremise {

        @SerializedName("host_addr")
        private String host_addr;

        @SerializedName("host_port")
        private Integer host_port;

        public String  getHostAddr(){ return host_addr; }
        public Integer getHostPort(){ return host_port; }

        public void    setHostAddr(String hostAddr){
            this.host_addr = hostAddr;
        }
        public void    setHostPort(Integer hostPort){
            this.host_port = hostPort;
        }
    }

    /**
     * Wraps a single rmm_code string carried under the rmm key.
     */
    public static class BraravikServerRmmNode {
        @SerializedName("rmm_code")
        private String rmm_code;

        public String getRmmCode() {
            return rmm_code;
        }

        public void setRmmCode(String rmmCode) {
            this.rmm_code = rmmCode;
        }
    }
}
