/*
 * Collects the settings for opening a remote session into one object that only its nested builder
 * can fill, since both constructors are private and the option has no setters of its own. The
 * builder writes into a working instance, and build copies that instance through the copy
 * constructor, so each built option is detached from the builder and from later builds. toBuilder
 * starts from a copy of an existing option, while toBuilderWithoutCopy edits the existing option
 * in place. Every field carries @Keep, which stops code shrinking from removing or renaming it.
 */
package com.galsario.remote.bean;

import android.graphics.Point;

import androidx.annotation.Keep;

public class SessionConnectOption {
    @Keep
    private int sessionType;
    @Keep
    private boolean multiMonitor;
    @Keep
    private boolean hideBubble;
    @Keep
    private boolean enableWHA;
    @Keep
    private boolean gatewayRelay;
    @Keep
    private boolean askUserToElevate;
    @Keep
    private boolean premiumRelay;
    @Keep
    private boolean performancePack;
    @Keep
    private int performanceConfig;
    @Keep
    private int performanceEncoderProfile;
    /**
     * Width and height stay 0 until setResolution receives a non-null Point.
     */
    @Keep
    private int resolutionWidth;
    @Keep
    private int resolutionHeight;
    @Keep
    private String rdpAddr;
    @Keep
    private String permissionToken;
    @Keep
    private String aggregatePerm;
    @Keep
    private boolean viewOnlyAnnotation;
    @Keep
    private String sessionNotification;
    @Keep
    private boolean arFlashlight;
    /**
     * Defaults to -1; since setCmdType ignores null, -1 stays until a non-null value arrives, and
     * copies keep it.
     */
    @Keep
    private int cmdType = -1;
    /**
     * Both buffer values default to 0 and setCmdBuf always sets them together.
     */
    @Keep
    private int cmdBufX = 0;
    @Keep
    private int cmdBufY = 0;

    @Keep
    private boolean usbRedirect;
    @Keep
    private boolean noAudio;
    @Keep
    private boolean voiceCall;
    @Keep
    private boolean bestFitResolution;
    @Keep
    private boolean isRmmAuth;
    @Keep
    private boolean hasQuic;
    @Keep
    private String langCode;
    @Keep
    private int skipOSC;
    @Keep
    private boolean clipboard2;
    @Keep
    private boolean solidBackground;

    /**
     * Used only by the builder's no-arg constructor, giving all defaults: false, 0, null, and -1
     * for cmdType.
     */
    private SessionConnectOption() {
    }

    /**
     * Copies every field by plain assignment; all are primitives or Strings, so the copy shares
     * nothing mutable with opt. A field added to the class has to be added here too, or build and
     * toBuilder lose its value.
     */
    private SessionConnectOption(SessionConnectOption opt) {
        // A null opt leaves every field at its initializer value, the same as the no-arg
        // constructor.
        if (opt == null) return;
        sessionType = opt.sessionType;
        hideBubble = opt.hideBubble;
        enableWHA = opt.enableWHA;
        gatewayRelay = opt.gatewayRelay;
        askUserToElevate = opt.askUserToElevate;
        multiMonitor = opt.multiMonitor;
        performancePack = opt.performancePack;
        performanceConfig = opt.performanceConfig;
        performanceEncoderProfile = opt.performanceEncoderProfile;
        premiumRelay = opt.premiumRelay;
        viewOnlyAnnotation = opt.viewOnlyAnnotation;
        arFlashlight = opt.arFlashlight;
        rdpAddr = opt.rdpAddr;
        permissionToken = opt.permissionToken;
        aggregatePerm = opt.aggregatePerm;
        sessionNotification = opt.sessionNotification;
        noAudio = opt.noAudio;
        voiceCall = opt.voiceCall;
        isRmmAuth = opt.isRmmAuth;
        hasQuic = opt.hasQuic;
        langCode = opt.langCode;
        clipboard2 = opt.clipboard2;
        solidBackground = opt.solidBackground;
        usbRedirect = opt.usbRedirect;
        bestFitResolution = opt.bestFitResolution;
        resolutionWidth = opt.resolutionWidth;
        resolutionHeight = opt.resolutionHeight;
        cmdType = opt.cmdType;
        cmdBufX = opt.cmdBufX;
        cmdBufY = opt.cmdBufY;
        skipOSC = opt.skipOSC;
    }

    public String getAggregatePerm() {
        return aggregatePerm;
    }

    public boolean isQuicEnabled() {
        return hasQuic;
    }

    public boolean isGatewayRelay() {
        return gatewayRelay;
    }

    public boolean isPremiumRelay() {
        return premiumRelay;
    }

    /**
     * Lists only a subset of fields; resolution, addresses, tokens, performance and command fields
     * are left out.
     */
    @Override
    public String toString() {
        return "SessionConnectOption{" +
                "sessionType=" + sessionType +
                ", multiMonitor=" + multiMonitor +
                ", bestFitResolution=" + bestFitResolution +
                ", hideBubble=" + hideBubble +
                ", enableWHA=" + enableWHA +
                ", gatewayRelay=" + gatewayRelay +
                ", askUserToElevate=" + askUserToElevate +
                ", premiumRelay=" + premiumRelay +
                ", aggregatePerm=" + aggregatePerm +
                ", voiceCall=" + voiceCall +
                ", isRmmAuth=" + isRmmAuth +
                ", hasQuic=" + hasQuic +
                ", skipOSC=" + skipOSC +
                '}';
    }

    /**
     * The builder works on a copy, so its setter calls leave this option unchanged; build then
     * makes a further copy.
     */
    public final SessionConnectOptionBuilder toBuilder() {
        return new SessionConnectOptionBuilder(this, true);
    }

    /**
     * The builder writes straight into this option, so each setter call changes it for every
     * holder of the reference, even if build is never called.
     */
    public final SessionConnectOptionBuilder toBuilderWithoutCopy() {
        return new SessionConnectOptionBuilder(this, false);
    }

    public static class SessionConnectOptionBuilder {
        /**
         * The working instance; setters write into it and build snapshots it.
         */
        private final SessionConnectOption option;

        public SessionConnectOptionBuilder() {
            option = new SessionConnectOption();
        }

        /**
         * With copy false the builder and opt are the same object, so every change made through
         * the builder shows through opt.
         */
        private SessionConnectOptionBuilder(SessionConnectOption opt, boolean copy) {
            if (copy) {
                option = new SessionConnectOption(opt);
            } else {
                option = opt;
            }
        }

        public SessionConnectOptionBuilder setSolidBackground(boolean solidBackground) {
            option.solidBackground = solidBackground;
            return this;
        }

        public SessionConnectOptionBuilder setSkipOSC(int skipOSC) {
            option.skipOSC = skipOSC;
            return this;
        }

        public final SessionConnectOptionBuilder setSessionType(int sessionType) {
            option.sessionType = sessionType;
            return this;
        }

        public final SessionConnectOptionBuilder setHideBubble(boolean hideBubble) {
            option.hideBubble = hideBubble;
            return this;
        }

        public final SessionConnectOptionBuilder setEnableWHA(boolean val) {
            option.enableWHA = val;
            return this;
        }

        public SessionConnectOptionBuilder setUsbRedirect(boolean val) {
            option.usbRedirect = val;
            return this;
        }

        public SessionConnectOptionBuilder setViewOnlyAnnotation(boolean isViewOnlyAnnotation) {
            option.viewOnlyAnnotation = isViewOnlyAnnotation;
            return this;
        }

        public SessionConnectOptionBuilder setVoiceCall(boolean voice) {
            option.voiceCall = voice;
            return this;
        }


        public final SessionConnectOptionBuilder setGatewayRelay(boolean gatewayRelay) {
            option.gatewayRelay = gatewayRelay;
            return this;
        }

        public final SessionConnectOptionBuilder setAskUserToElevate(boolean val) {
            option.askUserToElevate = val;
            return this;
        }

        public SessionConnectOptionBuilder setAggregatePerm(String nearestPerm) {
            option.aggregatePerm = nearestPerm;
            return this;
        }

        public SessionConnectOptionBuilder setArFlashlight(boolean on) {
            option.arFlashlight = on;
            return this;
        }

        public final SessionConnectOptionBuilder setBestFitResolution(boolean val) {
            option.bestFitResolution = val;
            return this;
        }

        /**
         * Returns a fresh copy on each call, so the builder can keep going:
         * setNoAudio(true).build() followed by setNoAudio(false).build() leaves the first result
         * with noAudio true.
         */
        public final SessionConnectOption build() {
            return new SessionConnectOption(option);
        }

        public SessionConnectOptionBuilder setClipboard2(boolean clipboard) {
            option.clipboard2 = clipboard;
            return this;
        }

        /**
         * Sets the x and y buffer values together; neither can be set alone.
         */
        public SessionConnectOptionBuilder setCmdBuf(int x, int y) {
            option.cmdBufX = x;
            option.cmdBufY = y;
            return this;
        }

        /**
         * A null argument is ignored and the current cmdType, initially -1, is kept rather than
         * reset.
         */
        public SessionConnectOptionBuilder setCmdType(Integer cmdType) {
            if (cmdType != null)
                option.cmdType = cmdType;
            return this;
        }

        public SessionConnectOptionBuilder setLangCode(String langCode) {
            option.langCode = langCode;
            return this;
        }

        public SessionConnectOptionBuilder setMultiMonitor(boolean multiMonitor) {
            option.multiMonitor = multiMonitor;
            return this;
        }

        public SessionConnectOptionBuilder setNoAudio(boolean noAudio) {
            option.noAudio = noAudio;
            return this;
        }

        public SessionConnectOptionBuilder setPerformancePack(boolean performancePack) {
            option.performancePack = performancePack;
            return this;
        }


        public SessionConnectOptionBuilder setPermissionToken(String permissionToken) {
            option.permissionToken = permissionToken;
            return this;
        }

        public SessionConnectOptionBuilder setPerformanceConfig(int performanceConfig) {
            option.performanceConfig = performanceConfig;
            return this;
        }

        public SessionConnectOptionBuilder setPerformanceEncoderProfile(int performanceEncoderProfile) {
            option.performanceEncoderProfile = performanceEncoderProfile;
            return this;
        }

        public SessionConnectOptionBuilder setPremiumRelay(boolean premiumRelay) {
            option.premiumRelay = premiumRelay;
            return this;
        }

        public SessionConnectOptionBuilder setHasQuic(boolean hasQuic) {
            option.hasQuic = hasQuic;
            return this;
        }

        public SessionConnectOptionBuilder setRdpAddr(String rdpAddr) {
            option.rdpAddr = rdpAddr;
            return this;
        }

        /**
         * A null Point leaves width and height unchanged, initially 0 by 0; otherwise x becomes
         * the width and y the height.
         */
        public SessionConnectOptionBuilder setResolution(Point resolution) {
            if (resolution != null) {
                option.resolutionWidth = resolution.x;
                option.resolutionHeight = resolution.y;
            }
            return this;
        }

        public SessionConnectOptionBuilder setRmmAuth(boolean isRmmAuth) {
            option.isRmmAuth = isRmmAuth;
            return this;
        }

        public SessionConnectOptionBuilder setSessionNotification(String sessionNotification) {
            option.sessionNotification = sessionNotification;
            return this;
        }
    }
}
