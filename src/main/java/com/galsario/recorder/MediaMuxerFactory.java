/*
 * Constructs an Android MediaMuxer writing to an open file descriptor, letting its IOException
 * propagate.
 */
package com.galsario.recorder;

import android.media.MediaMuxer;

import java.io.FileDescriptor;
import java.io.IOException;

public final class MediaMuxerFactory {

    public static MediaMuxer createMuxer(FileDescriptor fd, int format) throws IOException {
        return new MediaMuxer(fd, format);
    }

}
