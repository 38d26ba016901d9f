/*
 * Turns a set of session flags and codes into a drawable resource id. The nested builder fills one
 * private instance from a ServerInfo, a RecentServerItem or individual setters, and build hands
 * that same instance back. getStatusStringRes first checks mode and the wifiOnly, secured,
 * levelIndex, paused and reconnecting fields for dedicated ids, and otherwise reads levelTable
 * with a row from computeModeIndex and a column from resolveLevelIndex. The static resolveIconRes
 * and resolveTitleRes read the same table from plain arguments, taking the column from
 * mapLevelToIndex.
 */
package com.galsario.remote.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import androidx.annotation.NonNull;

import resources.AppResourceIds;
import com.galsario.remote.bean.RecentServerItem;
import com.galsario.remote.bean.ServerInfo;

public class RemoteSessionConfig {
    private static final Logger logger = LoggerFactory.getLogger("ST-Remote");
    // Icon table indexed by [computeModeIndex()][resolveLevelIndex()]
    private static final int[][] levelTable = {
            {AppResourceIds.Drawable2.l7, AppResourceIds.Drawable2.e8, AppResourceIds.Drawable2.C7, AppResourceIds.Drawable2.Z6, AppResourceIds.Drawable2.w7, AppResourceIds.Drawable2.I7, AppResourceIds.Drawable2.Y7, AppResourceIds.Drawable2.r7},
            {AppResourceIds.Drawable2.p7, AppResourceIds.Drawable2.g8, AppResourceIds.Drawable2.E7, AppResourceIds.Drawable2.b7, AppResourceIds.Drawable2.y7, AppResourceIds.Drawable2.K7, AppResourceIds.Drawable2.a8, AppResourceIds.Drawable2.r7},
            {AppResourceIds.Drawable2.i7, AppResourceIds.Drawable2.b8, AppResourceIds.Drawable2.z7, AppResourceIds.Drawable2.W6, AppResourceIds.Drawable2.t7, AppResourceIds.Drawable2.F7, AppResourceIds.Drawable2.V7, AppResourceIds.Drawable2.q7},
            {AppResourceIds.Drawable2.j7, AppResourceIds.Drawable2.c8, AppResourceIds.Drawable2.A7, AppResourceIds.Drawable2.X6, AppResourceIds.Drawable2.u7, AppResourceIds.Drawable2.G7, AppResourceIds.Drawable2.W7, AppResourceIds.Drawable2.q7},
            {AppResourceIds.Drawable2.k7, AppResourceIds.Drawable2.d8, AppResourceIds.Drawable2.B7, AppResourceIds.Drawable2.Y6, AppResourceIds.Drawable2.v7, AppResourceIds.Drawable2.H7, AppResourceIds.Drawable2.X7, AppResourceIds.Drawable2.s7},
            {AppResourceIds.Drawable2.m7, AppResourceIds.Drawable2.f8, AppResourceIds.Drawable2.D7, AppResourceIds.Drawable2.a7, AppResourceIds.Drawable2.x7, AppResourceIds.Drawable2.J7, AppResourceIds.Drawable2.Z7, AppResourceIds.Drawable2.s7},
    };

    /**
     * Values for mode: MODE_1 is what fromSessionInfo sets, and MODE_0 is the value every instance
     * starts with.
     */
    public static final int MODE_0 = 0;
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    /**
     * Returned by resolveIconRes when there is no error; errorIconRes below is returned for
     * landscape or zoomed before the error flag is looked at.
     */
    private static final int defaultIconRes = AppResourceIds.Drawable2.H6;
    private static final int errorIconRes = AppResourceIds.Drawable2.I6;
    private boolean hostMode;
    private boolean cameraEnabled;
    private boolean landscape;
    private boolean dualScreen;

    /**
     * state picks the table column through resolveLevelIndex unless zoomed or connected override
     * it; level is read only in host mode, by computeModeIndex.
     */
    private int state;
    private int level;
    private int levelIndex;
    private boolean connected;
    private boolean zoomed;
    private boolean reconnecting;
    private boolean wifiOnly;
    private boolean paused;
    private boolean secured;
    private boolean recording;
    /**
     * Starts at MODE_0, so configs from fromSession or fromSessionBean, which never set a mode,
     * take the mode 0 branch of getStatusStringRes.
     */
    private int mode = MODE_0;
    /**
     * Set through setScreenOn; read only in mode 1 when wifiOnly is true and cameraEnabled is
     * false.
     */
    private boolean audioEnabled;

    /**
     * Private, so instances come only from SessionConfigBuilder.
     */
    private RemoteSessionConfig() {
    }

    /**
     * Returns a levelTable column, 0 to 7: zoomed wins over connected, which wins over state.
     * Zoomed gives the same column as state 11 and connected the same as state 14; for example
     * state 0x02 gives 3, and an unlisted state such as 9 gives 0.
     */
    private int resolveLevelIndex() {
        if (this.zoomed) return 5;

        if (this.connected) return 6;

        switch (this.state) {
            case 0x00:
            case 0x01:
            case 0x06:
                return 7;
            case 0x02:
                return 3;
            case 0x03:
                return 2;
            case 0x04:
                return 4;
            case 0x05:
                return 1;
            case 11:
                return 5;
            case 14:
                return 6;

            default:
                return 0;
        }
    }

    /**
     * Same code-to-column mapping as the state switch in resolveLevelIndex, without the zoomed and
     * connected overrides, for use by the static lookups.
     */
    private static int mapLevelToIndex(int level) {
        switch (level) {
            case 0x00:
            case 0x01:
            case 0x06:
                return 7;
            case 0x02:
                return 3;
            case 0x03:
                return 2;
            case 0x04:
                return 4;
            case 0x05:
                return 1;
            case 11:
                return 5;
            case 14:
                return 6;

            default:
                return 0;
        }
    }

    /**
     * Returns a levelTable row, 0 to 5. Host mode uses rows 2 to 5: with level 0 or 2, recording
     * selects 4 with camera or 3 without, and otherwise camera selects 5 or 2; any other level
     * ignores recording. Outside host mode the row is 0 when landscape or not dual screen, and 1
     * only for dual screen in portrait.
     */
    private int computeModeIndex() {
        if (hostMode) {
            if (this.level == 0x00 || this.level == 2) {
                return this.recording
                        ? cameraEnabled ? 4 : 3
                        : cameraEnabled ? 5 : 2;
            } else {
                return this.cameraEnabled ? 5 : 2;
            }
        } else {
            return this.landscape || !this.dualScreen
                    ? 0
                    : 1;
        }
    }

    /**
     * Checks run in a fixed order, so an earlier match hides the later flags: in mode 1, wifiOnly
     * beats secured, which beats levelIndex. For example mode 0 with paused and reconnecting
     * false, state 0x02, host mode off, dualScreen true and landscape false gives
     * levelTable[1][3].
     */
    public int getStatusStringRes() {
        final int statusStringRes;
        switch (this.mode) {
            case 0x01:
                if (this.wifiOnly) {
                    if (cameraEnabled) {
                        statusStringRes = AppResourceIds.Drawable2.Q7;
                    } else {
                        statusStringRes = audioEnabled ? AppResourceIds.Drawable2.R7 : AppResourceIds.Drawable2.P7;
                    }
                } else if (this.secured) {
                    statusStringRes = AppResourceIds.Drawable2.O7;
                } else {
                    // levelIndex 4 and 10 share one branch; any value other than 2, 3, 4 or 10
                    // goes on to the paused, reconnecting and table checks.
                    switch (levelIndex) {
                        case 0x0a:
                        case 0x04:
                            if (cameraEnabled) {
                                statusStringRes = AppResourceIds.Drawable2.f7;
                            } else {
                                statusStringRes = hostMode ? AppResourceIds.Drawable2.h7 : AppResourceIds.Drawable2.g7;
                            }
                            break;
                        case 0x02:
                            if (cameraEnabled) {
                                statusStringRes = AppResourceIds.Drawable2.c7;
                            } else {
                                statusStringRes = hostMode ? AppResourceIds.Drawable2.e7 : AppResourceIds.Drawable2.d7;
                            }
                            break;
                        case 0x03:
                            if (cameraEnabled) {
                                statusStringRes = AppResourceIds.Drawable2.o6;
                            } else {
                                statusStringRes = hostMode ? AppResourceIds.Drawable2.q6 : AppResourceIds.Drawable2.p6;
                            }
                            break;
                        default:
                            // Paused is checked before reconnecting, and here reconnecting also
                            // looks at cameraEnabled.
                            if (this.paused) {
                                if (cameraEnabled) {
                                    statusStringRes = AppResourceIds.Drawable2.L7;
                                } else {
                                    statusStringRes = hostMode ? AppResourceIds.Drawable2.N7 : AppResourceIds.Drawable2.M7;
                                }
                            } else if (this.reconnecting) {
                                if (cameraEnabled) {
                                    statusStringRes = AppResourceIds.Drawable2.T7;
                                } else {
                                    statusStringRes = hostMode ? AppResourceIds.Drawable2.S7 : AppResourceIds.Drawable2.U7;
                                }
                            } else {
                                // computeModeIndex stays within 0 to 5 and resolveLevelIndex
                                // within 0 to 7, matching the 6 by 8 table, so this lookup stays
                                // in bounds.
                                statusStringRes = levelTable[computeModeIndex()][resolveLevelIndex()];
                            }
                            break;
                    }
                }
                break;
            case 0x00:
            case 0x02:
                if (this.paused) {
                    if (cameraEnabled) {
                        statusStringRes = AppResourceIds.Drawable2.L7;
                    } else {
                        statusStringRes = this.hostMode ? AppResourceIds.Drawable2.N7 : AppResourceIds.Drawable2.M7;
                    }
                } else if (this.reconnecting) {
                    // Unlike the mode 1 path, reconnecting here does not look at cameraEnabled.
                    statusStringRes = this.hostMode ? AppResourceIds.Drawable2.S7 : AppResourceIds.Drawable2.U7;
                } else {
                    statusStringRes = levelTable[computeModeIndex()][resolveLevelIndex()];
                }
                break;

            // Any mode other than 0, 1 or 2 skips every flag check and goes straight to the table.
            default:
                statusStringRes = levelTable[computeModeIndex()][resolveLevelIndex()];
                break;
        }

        return statusStringRes;
    }

    /**
     * Landscape or zoomed returns errorIconRes even when error is false; only after that does
     * error matter. With an error the column comes from level and the row is 5 for pause with
     * isBoardProEnable, 2 for pause alone and 0 without pause; error true, pause true,
     * isBoardProEnable false and level 3 gives levelTable[2][2].
     */
    public static int resolveIconRes(boolean error, boolean pause, int level, boolean isBoardProEnable, boolean isLandscape, boolean isZoomed) {
        if (isLandscape || isZoomed) return errorIconRes;

        if (!error) {
            return defaultIconRes;
        }

        int index = mapLevelToIndex(level);

        return pause
                ? levelTable[isBoardProEnable ? 5 : 2][index]
                : levelTable[0][index];
    }

    /**
     * Levels 15 and 11 return fixed ids; for 11 the result equals the row 2 lookup, since level 11
     * maps to column 5 and levelTable[2][5] is F7. Other levels use row 2, so level 5 gives column
     * 1.
     */
    public static int resolveTitleRes(int level) {
        if (level == 15)
            return AppResourceIds.Drawable2.S7;
        else if (level == 11)
            return AppResourceIds.Drawable2.F7;
        else {
            int index = mapLevelToIndex(level);

            return levelTable[2][index];
        }
    }

    /**
     * SOURCE retention means the annotation is dropped at compile time and cannot be read at run
     * time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ConfigMarker {
    }

    /**
     * Each builder owns one config created with it; every setter writes that object directly and
     * returns the builder for chaining.
     */
    public static class SessionConfigBuilder {
        private final RemoteSessionConfig config = new RemoteSessionConfig();

        public static SessionConfigBuilder create() {
            return new SessionConfigBuilder();
        }

        /**
         * Fills every field except mode, levelIndex, recording, dualScreen and audioEnabled, which
         * keep their defaults, so the result takes the mode 0 branch.
         */
        public static SessionConfigBuilder fromSession(@NonNull ServerInfo serverInfo) {
            return new SessionConfigBuilder()
                    .setHostMode(serverInfo.isOnline())
                    .setCameraEnabled(serverInfo.isTrusted())
                    .setLandscape(serverInfo.hasToken())
                    .setState(serverInfo.getServerType())
                    .setLevel(serverInfo.getTransportType())
                    .setZoomed(serverInfo.isProxyMode())
                    .setConnected(serverInfo.isAgentMode())
                    .setSecured(serverInfo.isSpecialCategory())
                    .setWifiOnly(serverInfo.isManagedCategory())
                    .setReconnecting(serverInfo.isCloudMode())
                    .setPaused(serverInfo.hasSessionKey());
        }

        /**
         * Returns the builder's own instance rather than a copy, so setters called after build
         * still change it and repeated calls return the same object.
         */
        public RemoteSessionConfig build() {
            return config;
        }

        /**
         * Writes audioEnabled, the field getStatusStringRes reads in the mode 1 wifiOnly branch.
         */
        public SessionConfigBuilder setScreenOn(boolean screenOn) {
            config.audioEnabled = screenOn;
            return this;
        }

        public SessionConfigBuilder setCameraEnabled(boolean cameraEnabled) {
            config.cameraEnabled = cameraEnabled;
            return this;
        }

        public SessionConfigBuilder setHostMode(boolean hostMode) {
            config.hostMode = hostMode;
            return this;
        }

        /**
         * 1 enables the wifiOnly, secured and levelIndex branches of getStatusStringRes, 0 and 2
         * the paused and reconnecting branch, and any other value goes straight to levelTable.
         */
        public SessionConfigBuilder setMode(int mode) {
            config.mode = mode;
            return this;
        }

        public SessionConfigBuilder setSecured(boolean secured) {
            config.secured = secured;
            return this;
        }

        /**
         * Only affects the row when hostMode is set and level is 0 or 2.
         */
        public SessionConfigBuilder setRecording(boolean recording) {
            config.recording = recording;
            return this;
        }

        /**
         * Sets MODE_1 and also fills levelIndex and audioEnabled, which the ServerInfo paths leave
         * alone; recording and dualScreen are not set.
         */
        public SessionConfigBuilder fromSessionInfo(@NonNull RecentServerItem info) {
            this.setMode(MODE_1).setHostMode(info.isOnline()).setCameraEnabled(info.isConnectedBySelf())
                    .setLandscape(info.hasValidToken()).setState(info.getDevType())
                    .setLevel(info.getWorkType()).setLevelIndex(info.getSessionType())
                    .setZoomed(info.isSrsType4()).setConnected(info.isSrsType5())
                    .setSecured(info.isTokenCategorySupported()).setWifiOnly(info.isTokenCategory8())
                    .setScreenOn(info.isFavorite()).setReconnecting(info.isSrsType7())
                    .setPaused(info.isTokenCategory42());
            return this;
        }

        /**
         * Same field mapping as the static fromSession, but applied to this builder, so fields it
         * does not write, such as mode, keep whatever was set before the call.
         */
        public SessionConfigBuilder fromSessionBean(@NonNull ServerInfo info) {
            this.setHostMode(info.isOnline())
                    .setCameraEnabled(info.isTrusted())
                    .setLandscape(info.hasToken())
                    .setState(info.getServerType())
                    .setLevel(info.getTransportType())
                    .setZoomed(info.isProxyMode())
                    .setConnected(info.isAgentMode())
                    .setSecured(info.isSpecialCategory())
                    .setWifiOnly(info.isManagedCategory())
                    .setReconnecting(info.isCloudMode())
                    .setPaused(info.hasSessionKey());
            return this;
        }

        public SessionConfigBuilder setState(int devType) {
            config.state = devType;
            return this;
        }

        public SessionConfigBuilder setConnected(boolean connected) {
            config.connected = connected;
            return this;
        }

        public SessionConfigBuilder setLevelIndex(int sessionType) {
            config.levelIndex = sessionType;
            return this;
        }

        public SessionConfigBuilder setLandscape(boolean landscape) {
            config.landscape = landscape;
            return this;
        }

        public SessionConfigBuilder setReconnecting(boolean reconnecting) {
            config.reconnecting = reconnecting;
            return this;
        }

        public SessionConfigBuilder setWifiOnly(boolean wifiOnly) {
            config.wifiOnly = wifiOnly;
            return this;
        }

        public SessionConfigBuilder setPaused(boolean paused) {
            config.paused = paused;
            return this;
        }

        public SessionConfigBuilder setZoomed(boolean proxy) {
            config.zoomed = proxy;
            return this;
        }

        /**
         * Read only outside host mode, and only when landscape is false.
         */
        public SessionConfigBuilder setDualScreen(boolean dualScreen) {
            config.dualScreen = dualScreen;
            return this;
        }

        /**
         * Stored as level, which only computeModeIndex reads, and only in host mode.
         */
        public SessionConfigBuilder setLevel(int isConnected) {
            config.level = isConnected;
            return this;
        }
    }
}
