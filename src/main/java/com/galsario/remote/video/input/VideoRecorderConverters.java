/*
 * Converts the app's buffer info and video format into the recorder library's packet and
 * configuration types by copying fields directly; null input yields null.
 */
package com.galsario.remote.video.input;

import com.galsario.recorder.VideoBufferInfo2;
import com.galsario.recorder.VideoFormat2;
import com.galsario.remote.video.VideoBufferInfo;
import com.galsario.remote.video.VideoFormat;

import java.nio.ByteBuffer;

public class VideoRecorderConverters {

    public static VideoBufferInfo2 toRecorderPacket(VideoBufferInfo info) {
        if (info == null) {
            return null;
        }
        return new VideoBufferInfo2(info.flags, info.offset, info.size, info.pts);
    }

    public static VideoFormat2 toRecorderConfig(VideoFormat format, ByteBuffer sps, ByteBuffer pps, ByteBuffer vps) {
        if (format == null) {
            return null;
        }
        // Rotation codes 1, 2 and 3 become 90, 180 and 270 degrees, and any other value becomes 0,
        // so a rotation of 2 is passed on as setRotate(180).
        int rotate = 0;
        switch (format.rotation) {
            case 1: rotate = 90;
                break;
            case 2: rotate = 180;
                break;
            case 3: rotate = 270;
                break;
            default: rotate = 0;
        }
        return new VideoFormat2.Builder()
                .setWidth(format.width)
                .setHeight(format.height)
                .setCodec(format.codec)
                .setSps(sps)
                .setPps(pps)
                .setVps(vps)
                .setRotate(rotate)
                .build();
    }
}
