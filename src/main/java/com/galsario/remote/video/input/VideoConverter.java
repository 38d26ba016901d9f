/*
 * Converts this package's video format and buffer info into the decoder's types, passing null
 * through as null.
 */
package com.galsario.remote.video.input;

import com.galsario.remote.video.VideoBufferInfo;
import com.galsario.remote.video.VideoFormat;
import com.galsario.video.Decoder;

public class VideoConverter {

    public static Decoder.VideoBufferInfo toDecoderBufferInfo(VideoBufferInfo bufferInfo) {
        if (null == bufferInfo) {
            return null;
        }
        return new Decoder.VideoBufferInfo(bufferInfo.flags, bufferInfo.offset, bufferInfo.size, bufferInfo.pts);
    }

    public static Decoder.VideoFormat toDecoderFormat(VideoFormat fmt) {
        if (null == fmt) {
            return null;
        }
        // rotation index to degrees
        int rotate;
        // E.g. rotation 2 gives 180; any value outside 1 to 3, including negatives, gives 0.
        switch (fmt.rotation) {
            case 1:
                rotate = 90;
                break;
            case 2:
                rotate = 180;
                break;
            case 3:
                rotate = 270;
                break;
            default:
                rotate = 0;
                break;
        }
        // Width, height and codec are copied unchanged.
        return new Decoder.VideoFormat(fmt.width, fmt.height, rotate, fmt.codec);
    }
}
