/*
 * Holds encoder settings (quality, bitrate strategy, input and output) behind chainable setters,
 * while subclasses override onConfigure and onStart. The bitrate strategy is wrapped so that the
 * quality level scales its result.
 */
package com.galsario.media.video;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * onConfigure and onStart do nothing here. configure and start only log around them.
 */
public class VideoEncoder2 {
    private static final Logger logger = LoggerFactory.getLogger("ST-Media");

    public enum Quality {
        HIGH,
        MEDIUM,
        LOW
    }

    /**
     * setBitrateAdjuster fills this with a wrapper around the strategy passed to it, not with that
     * strategy itself.
     */
    protected BitrateStrategy bitrateAdjuster;
    protected Quality quality = Quality.MEDIUM;

    protected EncodedFrameSink  input;
    protected SurfaceSink        output;

    public VideoEncoder2() {
        logger.trace("");
        setBitrateAdjuster(new DefaultBitrateStrategy());
    }

    protected void onConfigure(int width, int height, int frameRate) {
    }

    public VideoEncoder2 setBitrateAdjuster(BitrateStrategy adjuster) {
        // Quality is read on each getBitrate call, not here, so a later setQuality changes results
        // without a new strategy; 4,000,000 becomes 2,000,000 at LOW, 8,000,000 at HIGH and stays
        // as is at MEDIUM. A null adjuster is accepted here and fails only when getBitrate is
        // called.
        final BitrateStrategy origin = adjuster;
        bitrateAdjuster = new BitrateStrategy() {
            @Override
            public int getBitrate(int width, int height, int frameRate) {
                int bitrate = origin.getBitrate(width, height, frameRate);
                Quality current = quality;
                if (current == Quality.LOW) {
                    // Integer division rounds down, so 1,000,001 becomes 500,000.
                    bitrate /= 2;
                }
                if (current == Quality.HIGH) {
                    bitrate *= 2;
                }
                return bitrate;
            }
        };

        return this;
    }

    public VideoEncoder2 setOutput(SurfaceSink output) {
        this.output = output;
        return this;
    }

    public VideoEncoder2 setInput(EncodedFrameSink input) {
        this.input = input;
        return this;
    }

    public VideoEncoder2 setQuality(Quality quality) {
        this.quality = quality;
        return this;
    }

    /**
     * In this class it only logs.
     */
    public VideoEncoder2 requestKeyFrame() {
        logger.debug("Request key frame");
        return this;
    }

    public VideoEncoder2 configure(int width, int height, int frameRate) {
        logger.trace("+ width:{} height:{} frameRate:{}", width, height, frameRate);
        onConfigure(width, height, frameRate);
        logger.trace("-");

        return this;
    }

    protected void onStart() {
    }

    public VideoEncoder2 start() {
        logger.trace("+");
        onStart();
        logger.trace("-");
        return this;
    }

    /**
     * Factory that produces encoder instances on demand.
     */
    public interface Creator {
        VideoEncoder2 create();
    }
}
