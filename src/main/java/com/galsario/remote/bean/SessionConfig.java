/*
 * Holds the settings for one remote session, assembled through SessionConfigBuilder and turned
 * back into a builder by SessionConfigBuilder.from when a changed copy is needed. Most fields are
 * final once built. Audio, video, input, print, profile, transport, quicSupported, quicFlag and
 * bitrate, among others, can still change on the built object. quicFlag is guarded: once it holds
 * QUIC_FLAG_NOT_SUPPORT (2), setQuicFlag and updateQuic log a warning and leave it alone.
 * recordEnabled is held inverted in the builder as recordDisabled, and the constructor and
 * copyFrom flip it each way, so a round trip keeps the value.
 */
package com.galsario.remote.bean;

import androidx.annotation.Nullable;

import com.galsario.remote.utils.ObjectsExt;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionConfig implements Serializable, Cloneable {
    private final Logger logger = LoggerFactory.getLogger("ST-SessionBuilder");
    static final long SERIAL_VERSION_UID = 1l;

    private boolean audioEnabled;
    private boolean videoEnabled;
    public final int frameRate;
    public boolean inputEnabled;
    public boolean printEnabled;
    public final int quality;
    public final boolean secure;
    public final boolean compressed;
    public final boolean encrypted;
    public final int width;
    public final int height;
    public final String codec;
    public final boolean recordEnabled;
    public final boolean multiMonitor;
    public final String sessionName;
    public boolean reconnectEnabled;
    public boolean skipLocalData;
    public final boolean lockOnExit;
    public final boolean keyboardEnabled;
    public final boolean mouseEnabled;
    private int profile;
    public final int colorDepth;
    public final boolean fullScreen;
    public final boolean autoScale;
    public final String language;
    public final boolean touchEnabled;
    public final boolean retryEnabled;
    public final int timeout;
    private int quicFlag;
    public final boolean lowPower;
    public final String locale;
    /**
     * Public and writable after build; equals compares it by reference.
     */
    public ResolutionConfig.Resolution transport;
    public final Integer maxSize;
    public final int minSize;
    public final int retryCount;
    public final boolean debugMode;
    private boolean quicSupported;

    /**
     * Copies each builder field once; recordEnabled is the negation of builder.recordDisabled, so
     * an untouched builder yields recording enabled.
     */
    private SessionConfig(SessionConfigBuilder builder) {
        this.audioEnabled = builder.audioEnabled;
        this.videoEnabled = builder.videoEnabled;
        this.frameRate = builder.frameRate;
        this.inputEnabled = builder.inputEnabled;
        this.printEnabled = builder.printEnabled;
        this.quality = builder.quality;
        this.secure = builder.secure;
        this.compressed = builder.compressed;
        this.encrypted = builder.encrypted;
        this.width = builder.width;
        this.height = builder.height;
        this.codec = builder.codec;
        this.recordEnabled = !builder.recordDisabled;
        this.multiMonitor = builder.multiMonitor;
        this.sessionName = builder.sessionName;
        this.reconnectEnabled = builder.reconnectEnabled;
        this.lockOnExit = builder.lockOnExit;
        this.keyboardEnabled = builder.keyboardEnabled;
        this.mouseEnabled = builder.mouseEnabled;
        this.profile = builder.profile;
        this.colorDepth = builder.colorDepth;
        this.fullScreen = builder.fullScreen;
        this.autoScale = builder.autoScale;
        this.language = builder.language;
        this.touchEnabled = builder.touchEnabled;
        this.retryEnabled = builder.retryEnabled;
        this.timeout = builder.timeout;
        this.quicFlag = builder.quicFlag;
        this.lowPower = builder.lowPower;
        this.locale = builder.locale;
        this.transport = builder.transport;
        this.maxSize = builder.maxSize;
        this.minSize = builder.minSize;
        this.retryCount = builder.retryCount;
        this.debugMode = builder.debugMode;
        this.quicSupported = builder.quicSupported;
    }

    /**
     * QUIC_FLAG_NOT_SUPPORT
     * Once the QUIC flag is QUIC_FLAG_NOT_SUPPORT, it is not updated or overridden anymore.
     */
    private static final int QUIC_FLAG_NOT_SUPPORT = 2;

    /**
     * Checked by both quicFlag mutators on the built object. The builder's setQuicFlag and
     * copyFrom do not check it, so a config made through SessionConfigBuilder.from can carry any
     * value.
     */
    private final boolean isQuicFlagNotSupported() {
        return SessionConfig.QUIC_FLAG_NOT_SUPPORT == quicFlag;
    }

    /**
     * Accepts null, unlike setTransportByName, which only assigns a value that fromKey actually
     * returned.
     */
    public SessionConfig setTransport(ResolutionConfig.Resolution res) {
        transport = res;
        return this;
    }

    /**
     * When fromKey yields null the current transport is kept, so an unrecognised name leaves the
     * setting as it was.
     */
    public SessionConfig setTransportByName(String name) {
        final ResolutionConfig.Resolution res = ResolutionConfig.Resolution.fromKey(name);
        if (null != res) transport = res;
        return this;
    }

    public static class SessionConfigBuilder {
        /**
         * Only videoEnabled is initialised to true here; audioEnabled shares the declaration but
         * starts false.
         */
        private boolean audioEnabled, videoEnabled = true;
        private int frameRate = 0, quality = 0;
        private boolean debugMode, retryEnabled, autoScale,
                printEnabled, quicSupported, keyboardEnabled, touchEnabled, mouseEnabled,
                encrypted, fullScreen, multiMonitor, compressed, inputEnabled, secure, reconnectEnabled, lockOnExit;
        private String locale, language, codec, sessionName;
        /**
         * quicFlag starts at 0, so isQuicEnabled is false until it is set to 1.
         */
        private int timeout = 0, quicFlag, colorDepth, width, height, profile = 0, retryCount;
        private boolean lowPower;
        private int minSize;
        private Integer maxSize;
        /**
         * Stored inverted: SessionConfig keeps recordEnabled, and the constructor and copyFrom
         * each flip the value.
         */
        public boolean recordDisabled = false;
        /**
         * Defaults to ResolutionConfig.serverResolution, so a config built without any transport
         * call still has one.
         */
        private ResolutionConfig.Resolution transport = ResolutionConfig.serverResolution;

        public SessionConfigBuilder setInputEnabledFlag(boolean inputEnabledFlag) {
            this.inputEnabled = inputEnabledFlag;
            return this;
        }

        public SessionConfigBuilder setCompressed(boolean compressed) {
            this.compressed = compressed;
            return this;
        }

        /**
         * Boxes into the Integer field, which stays null until this is called; equals handles that
         * null through nullSafeEquals.
         */
        public SessionConfigBuilder setMaxSize(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        /**
         * Sets minSize and retryCount in one call; neither has a setter of its own.
         */
        public SessionConfigBuilder setSizeLimits(int minSize, int retryCount) {
            this.minSize = minSize;
            this.retryCount = retryCount;
            return this;
        }

        public SessionConfigBuilder setSecure(boolean isSecure) {
            this.secure = isSecure;
            return this;
        }

        public final SessionConfig build() {
            return new SessionConfig(this);
        }

        public SessionConfigBuilder setAudioEnabled(boolean audioEnabled) {
            this.audioEnabled = audioEnabled;
            return this;
        }

        public SessionConfigBuilder setFullScreen(boolean fullScreen) {
            this.fullScreen = fullScreen;
            return this;
        }

        public SessionConfigBuilder setVideoEnabled(boolean videoEnabled) {
            this.videoEnabled = videoEnabled;
            return this;
        }

        public SessionConfigBuilder setFrameRate(int frameRate) {
            this.frameRate = frameRate;
            return this;
        }

        public SessionConfigBuilder setWidth(int width) {
            this.width = width;
            return this;
        }

        public SessionConfigBuilder setHeight(int height) {
            this.height = height;
            return this;
        }

        public SessionConfigBuilder setColorDepth(int colorDepth) {
            this.colorDepth = colorDepth;
            return this;
        }

        public SessionConfigBuilder setProfile(int profile) {
            this.profile = profile;
            return this;
        }

        public SessionConfigBuilder setLanguage(String language) {
            this.language = language;
            return this;
        }

        public SessionConfigBuilder setQuality(int quality) {
            this.quality = quality;
            return this;
        }

        public SessionConfigBuilder setQuicFlag(int quicFlag) {
            this.quicFlag = quicFlag;
            return this;
        }

        public SessionConfigBuilder setCodec(String codec) {
            this.codec = codec;
            return this;
        }

        public SessionConfigBuilder setEncrypted(boolean encrypted) {
            this.encrypted = encrypted;
            return this;
        }

        /**
         * Same rule as SessionConfig.setTransportByName: a null from fromKey keeps the default or
         * earlier transport.
         */
        public SessionConfigBuilder setTransportByName(String name) {
            final ResolutionConfig.Resolution res = ResolutionConfig.Resolution.fromKey(name);
            if (null != res) transport = res;
            return this;
        }

        public SessionConfigBuilder setTransportType(ResolutionConfig.Resolution transport) {
            this.transport = transport;
            return this;
        }

        public SessionConfigBuilder setKeyboardEnabled(boolean keyboardEnabled) {
            this.keyboardEnabled = keyboardEnabled;
            return this;
        }

        public SessionConfigBuilder setRetryEnabled(boolean retryEnabled) {
            this.retryEnabled = retryEnabled;
            return this;
        }

        public SessionConfigBuilder setTouchEnabled(boolean touchEnabled) {
            this.touchEnabled = touchEnabled;
            return this;
        }

        public SessionConfigBuilder setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        public SessionConfigBuilder setLocale(String locale) {
            this.locale = locale;
            return this;
        }

        public SessionConfigBuilder setMouseEnabled(boolean mouseEnabled) {
            this.mouseEnabled = mouseEnabled;
            return this;
        }

        /**
         * Writes autoScale; no field carries the wide-screen name.
         */
        public SessionConfigBuilder setWideScreen(boolean wideScreen) {
            this.autoScale = wideScreen;
            return this;
        }

        public SessionConfigBuilder setReconnectEnabled(boolean reconnectEnabled) {
            this.reconnectEnabled = reconnectEnabled;
            return this;
        }

        public SessionConfigBuilder setSessionName(String sessionName) {
            this.sessionName = sessionName;
            return this;
        }

        public SessionConfigBuilder setLockOnExit(boolean lockOnExit) {
            this.lockOnExit = lockOnExit;
            return this;
        }

        public SessionConfigBuilder setRecordDisabled(boolean recordDisabled) {
            this.recordDisabled = recordDisabled;
            return this;
        }

        public SessionConfigBuilder setLowPower(boolean lowPower) {
            this.lowPower = lowPower;
            return this;
        }

        public SessionConfigBuilder setMultiMonitor(boolean multiMonitor) {
            this.multiMonitor = multiMonitor;
            return this;
        }

        public SessionConfigBuilder setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public SessionConfigBuilder setPrintEnabled(boolean printEnabled) {
            this.printEnabled = printEnabled;
            return this;
        }

        public SessionConfigBuilder setQuicSupported(boolean quicSupported) {
            this.quicSupported = quicSupported;
            return this;
        }

        /**
         * A null config gives a builder with plain defaults, because copyFrom skips the copy and
         * just returns the builder.
         */
        public static final SessionConfigBuilder from(@Nullable SessionConfig config) {
            return new SessionConfigBuilder().copyFrom(config);
        }

        /**
         * Reads even the private fields of config, which Java allows inside the enclosing class.
         * bitrate is not copied, so a config rebuilt from another one starts with bitrate null.
         */
        private SessionConfigBuilder copyFrom(@Nullable SessionConfig config) {
            if (config != null) {
                this.audioEnabled = config.audioEnabled;
                this.videoEnabled = config.videoEnabled;
                this.frameRate = config.frameRate;
                this.inputEnabled = config.inputEnabled;
                this.printEnabled = config.printEnabled;
                this.quality = config.quality;
                this.secure = config.secure;
                this.compressed = config.compressed;
                this.encrypted = config.encrypted;
                this.width = config.width;
                this.height = config.height;
                this.codec = config.codec;
                // Flips recordEnabled back, so build restores the same value.
                this.recordDisabled = !config.recordEnabled;
                this.multiMonitor = config.multiMonitor;
                this.sessionName = config.sessionName;
                this.reconnectEnabled = config.reconnectEnabled;
                this.lockOnExit = config.lockOnExit;
                this.keyboardEnabled = config.keyboardEnabled;
                this.mouseEnabled = config.mouseEnabled;
                this.profile = config.profile;
                this.colorDepth = config.colorDepth;
                this.fullScreen = config.fullScreen;
                this.autoScale = config.autoScale;
                this.language = config.language;
                this.touchEnabled = config.touchEnabled;
                this.retryEnabled = config.retryEnabled;
                this.timeout = config.timeout;
                this.quicFlag = config.quicFlag;
                this.lowPower = config.lowPower;
                this.locale = config.locale;
                this.transport = config.transport;
                this.maxSize = config.maxSize;
                this.minSize = config.minSize;
                this.retryCount = config.retryCount;
                this.debugMode = config.debugMode;
                this.quicSupported = config.quicSupported;
            }

            return this;
        }
    }

    public final void setAudioEnabled(boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
    }

    public final void setVideoEnabled(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    public final void setInputEnabled(boolean inputEnabled) {
        this.inputEnabled = inputEnabled;
    }

    public final void setPrintEnabled(boolean printEnabled) {
        this.printEnabled = printEnabled;
    }

    public boolean isQuicSupported() {
        return quicSupported;
    }

    /**
     * Has no guard, unlike setQuicFlag; quicSupported and quicFlag are separate fields and neither
     * sets the other.
     */
    public SessionConfig setQuicSupported(boolean supported) {
        quicSupported = supported;
        return this;
    }

    public final boolean isAudioEnabled() {
        return audioEnabled;
    }

    public final boolean isVideoEnabled() {
        return videoEnabled;
    }

    /**
     * Returns profile, the field that setProfile and the builder's setProfile write.
     */
    public int getQuicMode() {
        return profile;
    }

    /**
     * True only for 1; both 0 and QUIC_FLAG_NOT_SUPPORT give false.
     */
    public final boolean isQuicEnabled() {
        return 1 == quicFlag;
    }

    /**
     * Any value, 2 included, is accepted until the flag already holds 2; from then on the call
     * logs and returns with nothing changed. For example, with the flag at 0, setQuicFlag(2)
     * stores 2, and a later setQuicFlag(1) is skipped.
     */
    public SessionConfig setQuicFlag(int quicFlag) {
        if (isQuicFlagNotSupported()) {
            logger.warn("setQuic skip, should not overwrite the flag of QUIC_FLAG_NOT_SUPPORT");
            return this;
        }
        this.quicFlag = quicFlag;
        return this;
    }

    /**
     * Null means no value and returns at once. Otherwise true stores 1 and false stores 0, unless
     * the flag already holds 2, which stays and is logged; this method can never set 2 itself.
     */
    public void updateQuic(Boolean quicFlagValue) {
        if (quicFlagValue == null) return;
        if (isQuicFlagNotSupported()) {
            logger.warn("updateQuic skip, should not overwrite the flag of QUIC_FLAG_NOT_SUPPORT");
            return;
        }
        this.quicFlag = quicFlagValue ? 1 : 0;
    }

    /**
     * Shallow field copy through Object.clone; it is protected, so only this package and
     * subclasses can call it.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * The getClass comparison means a subclass instance never equals a SessionConfig. transport is
     * compared by reference, and bitrate is left out, so two configs that differ only in bitrate
     * are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SessionConfig that = (SessionConfig) o;
        return audioEnabled == that.audioEnabled
                && videoEnabled == that.videoEnabled
                && frameRate == that.frameRate
                && inputEnabled == that.inputEnabled
                && printEnabled == that.printEnabled
                && multiMonitor == that.multiMonitor
                && quality == that.quality &&
                secure == that.secure &&
                compressed == that.compressed &&
                encrypted == that.encrypted &&
                width == that.width &&
                height == that.height &&
                recordEnabled == that.recordEnabled &&
                lockOnExit == that.lockOnExit &&
                reconnectEnabled == that.reconnectEnabled &&
                keyboardEnabled == that.keyboardEnabled &&
                mouseEnabled == that.mouseEnabled &&
                profile == that.profile &&
                colorDepth == that.colorDepth &&
                fullScreen == that.fullScreen &&
                autoScale == that.autoScale &&
                touchEnabled == that.touchEnabled &&
                retryEnabled == that.retryEnabled &&
                timeout == that.timeout &&
                lowPower == that.lowPower &&
                quicFlag == that.quicFlag &&
                quicSupported == that.quicSupported &&
                transport == that.transport &&
                ObjectsExt.nullSafeEquals(codec, that.codec) &&
                ObjectsExt.nullSafeEquals(sessionName, that.sessionName) &&
                ObjectsExt.nullSafeEquals(language, that.language) &&
                ObjectsExt.nullSafeEquals(locale, that.locale) &&
                ObjectsExt.nullSafeEquals(maxSize, that.maxSize) &&
                ObjectsExt.nullSafeEquals(minSize, that.minSize) &&
                ObjectsExt.nullSafeEquals(retryCount, that.retryCount) &&
                ObjectsExt.nullSafeEquals(debugMode, that.debugMode);
    }

    /**
     * Covers the same fields as equals, so equal configs hash alike.
     */
    @Override
    public int hashCode() {
        return ObjectsExt.deepHashCodeOf(audioEnabled, videoEnabled, frameRate,
                inputEnabled, printEnabled, multiMonitor, quality, secure, compressed,
                encrypted, width, height, codec, recordEnabled, sessionName, lockOnExit,
                reconnectEnabled, keyboardEnabled, mouseEnabled, profile, colorDepth,
                fullScreen, autoScale, language, touchEnabled, retryEnabled,
                quicFlag, quicSupported, timeout, lowPower, transport, locale, maxSize, minSize,
                retryCount, debugMode);
    }

    /**
     * Object's default form; no fields are printed.
     */
    @Override
    public String toString() {

        return super.toString();
    }

    public void setProfile(int profile) {
        this.profile = profile;
    }

    public void setBitrate(Integer bitrate) {
        this.bitrate = bitrate;
    }

    /**
     * Public and not touched by the builder, so it is null until setBitrate or a direct write.
     */
    public Integer bitrate;
}
