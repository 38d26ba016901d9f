/*
 * Picks and applies the video render and decoder types for a remote session, with native methods
 * doing the work on each instance. The static configVideoMode path builds a default VideoMode,
 * lets chooseVideoMode pick types from the Android version, CPU features, architecture, board type
 * and the static baseline flag, then passes the decoder and render types to
 * JNILib.nativeSetOption. Instances ask native code for the live mode and keep the last stored
 * mode, plus a width and height that callers set. renderTypeName and decoderTypeName turn the type
 * numbers into readable names for logs.
 */
package com.galsario.remote;

import android.os.Build;

import com.galsario.remote.utils.SystemInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import proguard.annotation.Keep;

@Keep
public class SessionContext {
    private static final Logger logger =
            LoggerFactory.getLogger("ST-Session");
    /**
     * Set only through setBaseline. When true, chooseVideoMode falls back to the Common decoder
     * and Canvas renderer whatever the device reports.
     */
    private static boolean baseline = false;

    /**
     * Ordered from smallest to largest, so configVideoMode compares ordinals to test whether a
     * resolution is at or below a limit.
     */
    private enum VideoResolution {
        VIDEO_RESOLUTION_720P,
        VIDEO_RESOLUTION_1080P,
        VIDEO_RESOLUTION_2160P,
        VIDEO_RESOLUTION_MAX,
    }

    private int width;
    private int height;
    /**
     * Holds the mode last stored by setVideoMode, which setRenderType fills from queryVideoMode;
     * it stays null until then.
     */
    private VideoMode videoMode;

    @Keep
    private long pSessionObject;

    native private int realize(int renderType);

    native private int getRenderType();

    native private int getDecoderType();

    native private boolean isSupportResize();

    native private void _setZoom(float factor, float offsetx, float offsety);

    native private void configRuntimeVideoMode(int renderType);

    public native long getRenderObject();

    /**
     * The render and decoder types use the same numbers as renderTypeName and decoderTypeName. The
     * no-argument constructor gives 1 and 1, which those helpers name Canvas and Common.
     */
    public static class VideoMode {
        public int renderType;
        public int decoderType;
        public boolean supportSmoothVideo;

        public VideoMode() {
            this.renderType = 1;
            this.decoderType = 1;
            this.supportSmoothVideo = true;
        }

        public VideoMode(int renderType, int decoderType) {
            this.renderType = renderType;
            this.decoderType = decoderType;
            this.supportSmoothVideo = true;
        }

        @Override
        public String toString() {
            return "VideoMode{" +
                    "mDecoderType=" + decoderTypeName(this.decoderType) +
                    ", mRenderType=" + renderTypeName(this.renderType) +
                    ", mSupportSmoothVideo=" + this.supportSmoothVideo +
                    '}';
        }
    }

    /**
     * Returns -1 for both types when getRenderObject reports 0, and the name helpers print these
     * as Unknown. In that case supportSmoothVideo stays true from the constructor; only when a
     * render object exists is it replaced by isSupportResize.
     */
    public VideoMode queryVideoMode() {
        VideoMode vm = new VideoMode(-1, -1);
        if (0 != getRenderObject()) {
            vm.decoderType = getDecoderType();
            vm.renderType = getRenderType();
            vm.supportSmoothVideo = isSupportResize();
        }
        return vm;
    }

    /**
     * The mode read here is the one in effect before configRuntimeVideoMode applies the new type,
     * so getVideoMode afterwards returns the previous mode, not the requested one.
     */
    public void setRenderType(int renderType) {
        logger.trace("renderType:{}", renderType);
        VideoMode curMode = this.queryVideoMode();
        logger.trace("last mode:{}", curMode .toString());

        this.setVideoMode(curMode);
        this.configRuntimeVideoMode(renderType);
    }

    /**
     * Passes render type 0 to realize, a value that renderTypeName has no name for.
     */
    public static SessionContext create() {
        return new SessionContext(0);
    }

    protected SessionContext(int renderType) {
        realize(renderType);
    }

    /**
     * Any value other than 1 to 4, including the -1 from queryVideoMode, gives Unknown.
     */
    public static final String renderTypeName(final int renderType){
        String retval = "Unknown";
        switch (renderType) {
            case 1:
                retval = "Canvas";
                break;
            case 2:
                retval =  "GL";
                break;
            case 3:
                retval =  "Native";
                break;
            case 4:
                retval =  "MediaCodec";
                break;
            default:
                retval =  "Unknown";
        }
        return retval;
    }

    public static final String decoderTypeName(final int decoderType) {
        String retval = "Unknown";
        switch (decoderType) {
            case 1:
                retval = "Common";
                break;
            case 2:
                retval =  "Hardware";
                break;
            default:
                retval =  "Unknown";
        }
        return retval;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
    public void setVideoMode(VideoMode mode) {
        this.videoMode = mode;
    }
    public VideoMode getVideoMode() {
        return this.videoMode;
    }

    /**
     * Writes its pick into trialMode instead of returning it, and later steps override earlier
     * ones. Outside baseline, API 18 or later gives MediaCodec with Hardware decoding, API 14 to
     * 17 gives Native, and the cpuType switch only decides below API 14. An Amazon device with
     * board type 9 then gets Native and Common on any API level.
     */
    private static void chooseVideoMode(VideoMode trialMode, boolean baseline) {
        int renderType;
        int decoderType;

        final int cpuFamily = SystemInfo.getBoardType();
        final int cpuType = SystemInfo.getCpuFeatures();
        int cpuNum = SystemInfo.getCpuCoreCount();
        if (cpuNum > 1) {
        }

        if (baseline) {
            decoderType = 1; // Common
            renderType = 1; // Canvas
        } else {
            switch (cpuType) {
                case 2:
                case 3:
                    renderType = 2; // GL
                    break;
                case 0:
                case 1:
                default:
                    renderType = 1; // Canvas
                    break;
            }
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                renderType = 3; // Native
            }
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                renderType = 4; // MediaCodec
                decoderType = 2; // Hardware
            } else {
                decoderType = 1; // Common
            }

            if (android.os.Build.MANUFACTURER.equals("Amazon") &&
                    cpuFamily == 9) {
                decoderType = 1; // Common
                renderType = 3; // Native
            }
        }

        // Runs after both branches but can only act on render type 4, which the baseline branch
        // never sets. Example: an x86 device on API 21 first gets 4 and 2, then ends here with
        // Native and Common.
        if (SystemInfo.CpuArch.X86 == SystemInfo.getCpuArch()
                && 4 == renderType) {
            decoderType = 1; // Common
            renderType = 3; // Native
        }

        trialMode.renderType = renderType;
        trialMode.decoderType = decoderType;
    }

    /**
     * Swaps so that width is the longer side, which makes portrait and landscape sizes compare
     * alike. Example: 1080 by 1920 becomes 1920 by 1080, fails the 720P test because 1080 > 720,
     * and returns 1080P; 2560 by 1440 passes only the 2160P test.
     */
    private static VideoResolution resolutionFor(final int dw, final int dh) {
        int width = dw;
        int height = dh;
        if (width <= height) {
            int temp = width;
            width = height;
            height = temp;
        }
        if ((height <= 720) && (width <= 1280)) return VideoResolution.VIDEO_RESOLUTION_720P;
        if ((height <= 1080) && (width <= 1920)) return VideoResolution.VIDEO_RESOLUTION_1080P;
        if ((height <= 2160) && (width <= 4096)) return VideoResolution.VIDEO_RESOLUTION_2160P;
        return VideoResolution.VIDEO_RESOLUTION_MAX;
    }

    public static void setBaseline(boolean value) {
        baseline = value;
    }

    /**
     * chooseVideoMode is given the static baseline flag. The baseline argument here is read only
     * for board type 2 at 1080P, where it keeps the chosen render type.
     */
    @Keep
    public static void configVideoMode(int dw, int dh, boolean baseline) {

        logger.trace("width:{}, height{}, baseline:{}", dw, dh, baseline);

        VideoMode videoMode = new VideoMode();

        chooseVideoMode(videoMode, SessionContext.baseline);

        int renderType = videoMode.renderType;
        boolean hwDecoding = (4 == renderType); // MediaCodec

        if (hwDecoding) {
            // The fallback render type is only logged; the chosen mode is applied unchanged
            int fallbackRenderType = 3; // Native
            final VideoResolution resolution = resolutionFor(dw, dh);
            final int cpuFamily = SystemInfo.getBoardType();
            // fallbackRenderType keeps Native unless the board type's resolution limit is met.
            // Example: board 6 at 1920 by 1080 gives 1080P, which is above its 720P limit, so
            // Native is logged as the fallback.
            switch (cpuFamily) {
                case 2:
                    switch (resolution) {
                        case VIDEO_RESOLUTION_720P:
                            fallbackRenderType = renderType;
                            break;
                        case VIDEO_RESOLUTION_1080P:
                            if (baseline) {
                                fallbackRenderType = renderType;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 3:
                    fallbackRenderType = renderType;
                    break;
                case 4:
                case 5:
                case 7:
                case 9:
                case 11:
                case 12:
                    if (resolution.ordinal() <= VideoResolution.VIDEO_RESOLUTION_1080P.ordinal()) {
                        fallbackRenderType = renderType;
                    }
                    break;
                case 6:
                case 10:
                    if (resolution.ordinal() <= VideoResolution.VIDEO_RESOLUTION_720P.ordinal()) {
                        fallbackRenderType = renderType;
                    }
                    break;
                case 8:
                    if (resolution.ordinal() <= VideoResolution.VIDEO_RESOLUTION_2160P.ordinal()) {
                        fallbackRenderType = renderType;
                    }
                    break;
                default:
                    fallbackRenderType = renderType;
                    break;
            }

            if (fallbackRenderType != renderType) {
                logger.trace("fall  back to render type:{}", fallbackRenderType);
            }
        }

        // videoMode is applied exactly as chooseVideoMode left it, decoder type first and render
        // type second.
        JNILib.nativeSetOption(13, videoMode.decoderType);
        JNILib.nativeSetOption(0, videoMode.renderType);
    }
}
