package com.galsario.remote.bean;

import com.galsario.remote.IntFlagChecker;
import com.galsario.remote.session.builder.Session;

import java.io.Serializable;

/**
 * What the streamer reports about itself when a session connects: the engine fills the public
 * fields (JNILib2 hands the bean to the session listeners), the session code reads them.
 */
public class ServerInfoBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The session id the engine gave this connection. */
    public long id;
    /** The streamer's device type (5 is a mobile device). */
    public int type;
    /** The streamer version, packed 16 bits per part (major.minor.build.patch). */
    public long version;
    public int protocolVersion;
    public int width;
    public int height;
    /** Feature bits the streamer offers for this session. */
    public int featOp;
    public int featAr;
    public boolean multiVideoStream;
    /** The connection type code (Session.ConnectionType.getCode). */
    public int connType;
    public int platformCode;
    public String serverUuid;
    public boolean enableCamera;

    // the outcome of the authentication step
    public Integer ack;
    public int error;
    public String message;
    public int socketErr;
    public int sslErr;
    public int mAuthResult;
    public String permissionToken;
    public int ppConfig;
    /** Whether the streamer takes a voice call from the client. */
    public boolean voiceSupported;
    public int videoProfile;
    public boolean kbdInput2;
    public boolean redirectUsb;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getVersion() {
        return version;
    }

    public String versionStr() {
        return (version >> 48 & 0xFFFF) + "." + (version >> 32 & 0xFFFF) + "." + (version >> 16 & 0xFFFF) + "." + (version & 0xFFFF);
    }

    public String getVersionStr() {
        return versionStr();
    }

    public int getProtocolVersion() {
        return protocolVersion;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getPlatformCode() {
        return platformCode;
    }

    public String getServerUuid() {
        return serverUuid;
    }

    public boolean isEnableCamera() {
        return enableCamera;
    }

    public void setEnableCamera(boolean enableCamera) {
        this.enableCamera = enableCamera;
    }

    public FeatOp getFeatOp() {
        return new FeatOp(featOp);
    }

    public FeatOp getFeatAr() {
        return new FeatOp(featAr);
    }

    /**
     * The connection type for the code the engine reported; SESSION_CONN_TYPE_NONE when unknown.
     * Relay and relay tunnel share a code, so the first declared wins.
     */
    public Session.ConnectionType sessionConnType() {
        for (Session.ConnectionType type : Session.ConnectionType.values()) {
            if (type.getCode() == connType) return type;
        }
        return Session.ConnectionType.SESSION_CONN_TYPE_NONE;
    }

    /**
     * The streamer's feature bits, indexed from 0.
     */
    public static class FeatOp extends IntFlagChecker {
        private final int flags;

        public FeatOp(int flags) {
            super(flags);
            this.flags = flags;
        }

        public boolean hasBit(int bit) {
            return IntFlagChecker.hasBit(flags, bit);
        }

        public boolean isSupported(int bit) {
            return hasBit(bit);
        }
    }
}
