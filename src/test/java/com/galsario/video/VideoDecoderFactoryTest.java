package com.galsario.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoDecoderFactoryTest {

    @Test
    public void codecTypesSelectAvcOrHevcAndOthersAreRefused() throws Exception {
        VideoDecoderFactory factory = new VideoDecoderFactory.FallbackDecoderFactory();
        assertEquals("video/avc", factory.createByCodecType(0).mimeType);
        assertEquals("video/hevc", factory.createByCodecType(1).mimeType);
        try {
            factory.createByCodecType(2);
            fail("codec type 2 has no decoder");
        } catch (IOException expected) {
        }
    }

    @Test
    public void listedHardwareDecoderFallsBackToTheSoftwareOne() throws Exception {
        assertTrue(VideoDecoderFactory.CodecBlacklist.isBlacklisted("arc.H264.decode"));
        assertFalse(VideoDecoderFactory.CodecBlacklist.isBlacklisted("OMX.qcom.video.decoder.avc"));
        assertFalse(VideoDecoderFactory.CodecBlacklist.isBlacklisted(null));
        VideoDecoderFactory.CodecHolder software = new VideoDecoderFactory.SoftwareDecoderFactory().createByCodecType(0);
        assertEquals("OMX.google.h264.decoder", software.codec.getName());
    }
}
