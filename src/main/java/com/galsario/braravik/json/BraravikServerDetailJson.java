/*
 * Models a server detail payload read with Gson. It has an info block describing one asset's host,
 * network, OS, connection and update state, and an actions block listing the operations offered
 * for it. The classes have no setters, so their fields are filled by Gson and read through
 * getters. Session history appears in two shapes: Sessions holds a list per category, while
 * BraravikServerSessions holds one entry per category. Action options carry an integer mode that
 * ActionRebootModeEnum.parse turns into an enum constant, logging through the shared logger when
 * the code is unknown.
 */
package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BraravikServerDetailJson {

    /**
     * Single logger named "ST-Braravik", shared by the outer class and its nested types.
     */
    private static final Logger mLogger = LoggerFactory.getLogger("ST-Braravik");

    /**
     * Package-private so the static nested enum can log through the same logger without holding
     * its own.
     */
    static Logger getLogger() {
        return mLogger;
    }

    private BraravikServerActions action;
    private BraravikServerInfo    info;

    public BraravikServerActions getActions(){ return action; }

    public BraravikServerInfo getInfo(){ return info; }

    public class BraravikServerInfo{
        private String admin_note;
        private String architecture;
        private String connected_at;
        private String connected_by;
        @SerializedName("host_name")
        private String hostName;
        /**
         * Boxed Long, so it stays null when the key is absent instead of reading as 0.
         */
        private Long   idle_time;
        private String ip_addr;
        private String last_activity_at;
        private String last_session_at;
        /**
         * Holds one session per category, unlike sessions below, which holds a list per category.
         */
        private BraravikServerSessions last_sessions;
        private String last_update_failed_at;
        private Integer last_update_failure_code;
        private String name;
        private Boolean online;
        private String online_since;
        private String os;
        private String os_build;
        private String os_build_rev;
        /**
         * os_logon and os_logon_info share the BraravikOSLogon type but are read from separate
         * keys and can differ.
         */
        private BraravikOSLogon os_logon;
        private BraravikOSLogon os_logon_info;
        private String os_product;
        private String os_version;
        private String private_ip_addr;
        private Sessions sessions;
        private Boolean shared;
        private String spid;
        @SerializedName("srs_type")
        private int    srsType;
        private String update_requested_at;
        private String version;

        public String           getAdminNote(){ return admin_note;}
        public String           getArchitecture(){ return architecture;}
        public String           getConnectedAt(){return connected_at;}
        public String           getConnectedBy(){return connected_by;}
        public String           getHostName(){return hostName;}
        public Long             getIdleTime(){return idle_time;}
        public String           getIpAddr(){return ip_addr;}
        public String           getLastActivityAt(){return last_activity_at;}
        public String           getLastSessionAt(){return last_session_at;}
        public BraravikServerSessions getLastSessions(){return last_sessions;}
        public String           getLastUpdateFailedAt(){return last_update_failed_at;}
        public Integer          getLastUpdateFailureCode(){return last_update_failure_code;}
        public String           getName(){return name;}
        public String           getOnlineSince(){return online_since;}
        public String           getOs(){return os;}
        public String           getOsBuild(){return os_build;}
        public String           getOsBuildRev(){return os_build_rev;}
        public BraravikOSLogon    getOsLogon(){return os_logon;}
        public BraravikOSLogon    getOsLogonInfo(){return os_logon_info;}
        public String           getOsProduct(){return os_product;}
        public String           getOsVersion(){return os_version;}
        public String           getPrivateIpAddr(){return private_ip_addr;}
        public Sessions         getSessions(){return sessions;}
        public String           getSpid(){return spid;}
        public int              getSrsType(){return srsType;}
        /**
         * The timestamp when the last update was requested.
         */
        public String           getUpdateRequestedAt(){return update_requested_at;}
        public String           getVersion(){return version;}
        /**
         * Returns the boxed value, which is null when "online" was absent; unboxing it straight
         * into a boolean would then throw NullPointerException.
         */
        public Boolean          isOnline(){return online;}
        /**
         * @return True means the asset is a shared asset.
         */
        public Boolean          isShared(){return shared;}
    }

    /**
     * One connection record with its start, who connected and a Long duration; both the list
     * container and the single-entry container use this type.
     */
    public static class BraravikServerSession{
        private String connected_at;
        private String connected_by;
        private Long   duration;

        public String getConnectedAt(){return connected_at;}
        public String getConnectedBy(){return connected_by;}
        public Long   getDuration(){return duration;}
    }

    /**
     * Each category maps to a JSON array; the premium_tool key is stored in systemTool and
     * returned by getSystemTool.
     */
    public class Sessions{
        private List<BraravikServerSession> chat;
        private List<BraravikServerSession> cmpt;
        private List<BraravikServerSession> diagnosis;
        private List<BraravikServerSession> file;
        private List<BraravikServerSession> remote;
        private List<BraravikServerSession> sftp;
        private List<BraravikServerSession> ssh;
        @SerializedName("premium_tool")
        private List<BraravikServerSession> systemTool;

        public List<BraravikServerSession> getChat(){ return chat; }
        public List<BraravikServerSession> getCmpt(){ return cmpt; }
        public List<BraravikServerSession> getDiagnosis(){ return diagnosis; }
        public List<BraravikServerSession> getFile(){ return file; }
        public List<BraravikServerSession> getRemote(){ return remote; }
        public List<BraravikServerSession> getSftp(){ return sftp; }
        public List<BraravikServerSession> getSsh(){ return ssh; }
        public List<BraravikServerSession> getSystemTool(){ return systemTool; }
    }

    /**
     * Same categories as Sessions, but each key maps to a single object, and premium_tool again
     * lands in systemTool.
     */
    public class BraravikServerSessions{
        private BraravikServerSession chat;
        private BraravikServerSession cmpt;
        private BraravikServerSession diagnosis;
        private BraravikServerSession file;
        private BraravikServerSession remote;
        private BraravikServerSession sftp;
        private BraravikServerSession ssh;
        @SerializedName("premium_tool")
        private BraravikServerSession systemTool;

        public BraravikServerSession getChat(){ return chat; }
        public BraravikServerSession getCmpt(){ return cmpt; }
        public BraravikServerSession getDiagnosis(){return diagnosis;}
        public BraravikServerSession getFile(){ return file; }
        public BraravikServerSession getRemote(){ return remote; }
        public BraravikServerSession getSftp(){ return sftp; }
        public BraravikServerSession getSsh(){ return ssh; }
        public BraravikServerSession getSystemTool(){return systemTool;}
    }

    /**
     * Each action key maps to a BraravikServerAction; a key missing from the payload leaves its
     * getter returning null.
     */
    public class BraravikServerActions{
        private BraravikServerAction delete;
        private BraravikServerAction disconnect;
        private BraravikServerAction note;
        private BraravikServerAction reboot;
        private BraravikServerAction rename;
        private BraravikServerAction upgrade;
        private BraravikServerAction wakeup;

        public BraravikServerAction getDelete(){return delete;}
        public BraravikServerAction getDisconnect(){return disconnect;}
        public BraravikServerAction getNote(){ return note;}
        public BraravikServerAction getReboot(){ return reboot;}
        public BraravikServerAction getRename(){ return rename;}
        public BraravikServerAction getUpgrade(){ return upgrade;}
        public BraravikServerAction getWakeup(){return wakeup;}
    }

    /**
     * One offered action: its name, a list of options and a boxed readonly flag read from the key
     * "readonly".
     */
    public static class BraravikServerAction{

        private String name;
        private List<ActionOptions> options;
        private Boolean readonly;

        public String getName(){ return name;}
        public List<ActionOptions> getOptions(){ return options;}
        public Boolean isReadOnly(){return readonly; };

        /**
         * Codes run from 1 to 5 in declaration order, and each constant's mode field holds the
         * same number that parse accepts for it.
         */
        public enum ActionRebootModeEnum {
            REMOTE_RESTART(1),
            REMOTE_REBOOT(2),
            REMOTE_RESTART_SAFE(3),
            REMOTE_SHUTDOWN(4),
            REMOTE_OS_LOGOFF(5);

            public final int mode;

            private ActionRebootModeEnum(int mode){
                this.mode = mode;
            }

            /**
             * Maps a code to its constant through the switch, so parse(3) returns
             * REMOTE_RESTART_SAFE. Any other value, such as 0 or 6, logs an error and falls
             * through to return null, so callers must check for null.
             */
            static public ActionRebootModeEnum parse(int mode){
                switch(mode){
                    case 1: return REMOTE_RESTART;
                    case 2: return REMOTE_REBOOT;
                    case 3: return REMOTE_RESTART_SAFE;
                    case 4: return REMOTE_SHUTDOWN;
                    case 5: return REMOTE_OS_LOGOFF;
                    default:
                        getLogger().error("the mode is not support, mode:{}",mode);
                        break;
                }
                return null;
            }
        }

        /**
         * mode is a boxed Integer, so it must be checked for null before being passed to
         * parse(int); unboxing a null would throw NullPointerException.
         */
        public class ActionOptions{
            private Integer mode;
            private String  name;

            public Integer getMode(){return mode;}
            public String getName(){ return name;}
        }
    }
}
