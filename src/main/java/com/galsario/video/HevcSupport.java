/*
 * Reports whether the platform can create a default HEVC decoder: an exception or a null codec
 * gives false, and a created codec is released at once, ignoring release errors, before true is
 * returned.
 */
package com.galsario.video;

public final class HevcSupport {
    public static boolean isHevcDecoderAvailable() {
        VideoDecoderFactory.CodecHolder holder = null;
        try {
            holder = new VideoDecoderFactory.DefaultDecoderFactory().createByMimeType(VideoDecoderFactory.MimeTypes.HEVC_MIME);
        } catch (Exception e) {
            // Ignore
        }
        if (holder == null || holder.codec == null) {
            return false;
        }

        try {
            holder.codec.release();
        } catch (Exception e) {
            // Ignore
        }
        return true;
    }
}
