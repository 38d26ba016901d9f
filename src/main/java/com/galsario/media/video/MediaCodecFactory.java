/*
 * Static MediaCodec constructors referenced by the CodecFactory constants. They create AVC and
 * HEVC encoders and decoders by MIME type, and software codecs by fixed component name. Failures
 * from MediaCodec, such as a codec that cannot be created, propagate through the throws clause.
 */
package com.galsario.media.video;

import android.media.MediaCodec;

/**
 * This factory support all methods for create {@code MediaCodec}
 */
public final class MediaCodecFactory {

    static {
        // Initializes CodecFactory
        String avcMime = CodecFactory.AVC_MIME;
    }

    public static MediaCodec createAvcEncoder() throws Exception {
        return MediaCodec.createEncoderByType(BaseFormatConfig.AVC_MIME);
    }

    public static MediaCodec createAvcDecoder() throws Exception {
        return MediaCodec.createDecoderByType(BaseFormatConfig.AVC_MIME);
    }

    /**
     * Opens the codec by exact component name, not by type. On a device without that component it
     * fails rather than falling back to another codec.
     */
    public static MediaCodec createH264EncoderByName() throws Exception {
        final String ARC_AVC = "OMX.google.h264.encoder";
        return MediaCodec.createByCodecName(ARC_AVC);
    }

    public static MediaCodec createH264DecoderByName() throws Exception {
        final String ARC_AVC = "OMX.google.h264.decoder";
        return MediaCodec.createByCodecName(ARC_AVC);
    }

    public static MediaCodec createHevcDecoder() throws Exception {
        return MediaCodec.createDecoderByType(BaseFormatConfig.HEVC_MIME);
    }

    public static MediaCodec createHevcEncoder() throws Exception {
        return MediaCodec.createEncoderByType(BaseFormatConfig.HEVC_MIME);
    }

    public static MediaCodec createHevcDecoderByName() throws Exception {
        return MediaCodec.createByCodecName("OMX.google.hevc.decoder");
    }
}
