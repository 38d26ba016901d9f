/*
 * Creates platform MediaCodec video decoders, each returned as a CodecHolder that pairs the codec
 * with its MIME type. BaseDecoderFactory turns a numeric codec type into the AVC or HEVC MIME type
 * and delegates to createByMimeType, which each subclass implements differently. The default
 * factory asks the platform for its preferred decoder, and the software factory names the Google
 * software decoders explicitly. The fallback factory starts from the default and switches to
 * software when the chosen codec's name is on CodecBlacklist.
 */
package com.galsario.video;

import android.media.MediaCodec;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface VideoDecoderFactory {
    CodecHolder createByCodecType(int codecType) throws IOException;
    CodecHolder createByMimeType(@NonNull String mimeType) throws IOException;

    class CodecHolder {
        public final String mimeType;
        public final MediaCodec codec;

        public CodecHolder(String mimeType, MediaCodec codec) {
            this.mimeType = mimeType;
            this.codec = codec;
        }
    }

    interface MimeTypes {
        String AVC_MIME  = "video/avc";
        String HEVC_MIME = "video/hevc";

        @Retention(RetentionPolicy.SOURCE)
        @interface SourceOnlyMarker {}
    }

    abstract class BaseDecoderFactory implements VideoDecoderFactory {
        @Override
        public final CodecHolder createByCodecType(int codecType) throws IOException, IllegalArgumentException {
            switch (codecType) {
                case 0:
                    return createByMimeType(MimeTypes.AVC_MIME);
                case 1:
                    return createByMimeType(MimeTypes.HEVC_MIME);
                default:
                    throw new IOException("Unsupported codec type:" + codecType);
            }
        }
    }

    class DefaultDecoderFactory extends BaseDecoderFactory {
        @Override
        public CodecHolder createByMimeType(@NonNull String mimeType) throws IOException, IllegalArgumentException {
            // IOException or IllegalArgumentException from the platform, for example for a type
            // with no decoder, propagates to the caller.
            return new CodecHolder(mimeType, MediaCodec.createDecoderByType(mimeType));
        }
    }

    class FallbackDecoderFactory extends BaseDecoderFactory {
        private final Logger log = LoggerFactory.getLogger("ST-Video");

        @Override
        public CodecHolder createByMimeType(@NonNull String mimeType) throws IOException, IllegalArgumentException {
            // The default codec is created first because its name is needed to decide whether to
            // keep it.
            CodecHolder holder = new DefaultDecoderFactory().createByMimeType(mimeType);
            if (holder == null || holder.codec == null) {
                return null;
            }

            log.trace("MediaCodec name:{}", holder.codec.getName());

            String codecName = holder.codec.getName();
            if (CodecBlacklist.isBlacklisted(codecName)) {
                log.info("MediaCodec fallback HW decoder({}) ==> ({})", codecName, "OMX.google.h264.decoder");
                // The rejected codec is released before the software one is created.
                holder.codec.release();
                return new SoftwareDecoderFactory().createByMimeType(mimeType);
            } else {
                return holder;
            }
        }
    }

    class SoftwareDecoderFactory extends BaseDecoderFactory {
        @Override
        public CodecHolder createByMimeType(@NonNull String mimeType) throws IOException, IllegalArgumentException {
            // Only AVC and HEVC are mapped; other MIME types throw IOException rather than
            // returning null.
            switch (mimeType) {
                case MimeTypes.HEVC_MIME:
                    return new CodecHolder(mimeType, MediaCodec.createByCodecName("OMX.google.hevc.decoder"));
                case MimeTypes.AVC_MIME:
                    return new CodecHolder(mimeType, MediaCodec.createByCodecName("OMX.google.h264.decoder"));
                default:
                    throw new IOException("Unsupport mimeType:+" + mimeType);
            }
        }
    }

    class CodecBlacklist {
        private static final String[] BLACKLIST = new String[] {
                "ARC.h264.decode",
        };


        /**
         * Matches whole names, ignoring case; a null or empty name never matches.
         */
        static boolean isBlacklisted(String name) {
            if (TextUtils.isEmpty(name)) {
                return false;
            }
            for (String blackCodec : BLACKLIST) {
                if (blackCodec.equalsIgnoreCase(name)) {
                    return true;
                }
            }
            return false;
        }
    }
}
