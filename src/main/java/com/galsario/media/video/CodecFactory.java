/*
 * Supplies MediaCodec instances through single-method factories. The constants bind to
 * MediaCodecFactory methods, which pick a codec either by MIME type or by a fixed component name,
 * and CodecBlocklist lets callers reject decoder names. createCodec may return null, so callers
 * must check its result.
 */
package com.galsario.media.video;

import android.media.MediaCodec;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

/**
 * Creates a {@link MediaCodec}.
 */
public interface CodecFactory {

    /**
     * Set through avcMime(), so this is not a compile-time constant. Reading it therefore runs the
     * interface's static initialization, unlike HEVC_MIME below, which is inlined.
     */
    String AVC_MIME = avcMime();

    static String avcMime() {
        return BaseFormatConfig.AVC_MIME;
    }

    String HEVC_MIME = BaseFormatConfig.HEVC_MIME;

    @RequiresApi(api = 16)
    CodecFactory AVC_ENCODER = MediaCodecFactory::createAvcEncoder;
    @RequiresApi(api = 16)
    CodecFactory AVC_DECODER = MediaCodecFactory::createAvcDecoder;
    @RequiresApi(api = 16)
    CodecFactory H264_ENCODER_BY_NAME = MediaCodecFactory::createH264EncoderByName;
    @RequiresApi(api = 16)
    CodecFactory H264_DECODER_BY_NAME = MediaCodecFactory::createH264DecoderByName;
    @RequiresApi(api = 16)
    CodecFactory HEVC_DECODER = MediaCodecFactory::createHevcDecoder;
    @RequiresApi(api = 16)
    CodecFactory HEVC_ENCODER = MediaCodecFactory::createHevcEncoder;
    @RequiresApi(api = 21)
    CodecFactory HEVC_DECODER_BY_NAME = MediaCodecFactory::createHevcDecoderByName;

    @Nullable
    MediaCodec createCodec() throws Exception;

    interface CodecFactoryProvider {
        @NonNull CodecFactory getCodecFactory();
    }

    class CodecBlocklist {
        private static final String[] BLOCKED_DECODERS = {
                "ARC.h264.decode"
        };

        /**
         * Null or empty names are never blocked. Any other name is compared case-insensitively
         * against each entry, so "arc.H264.decode" also matches.
         */
        public static boolean isBlocked(@NonNull String decoderName) {
            if (TextUtils.isEmpty(decoderName)) {
                return false;
            }

            for (String blockedDecoder: BLOCKED_DECODERS) {
                if (blockedDecoder.equalsIgnoreCase(decoderName)) {
                    return true;
                }
            }
            return false;
        }
    }
}
