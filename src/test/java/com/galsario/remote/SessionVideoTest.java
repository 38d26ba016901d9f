package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.TextureView;


import com.galsario.video.CanvasVideoOutput;
import com.galsario.video.VideoViewBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.lang.reflect.Field;


/**
 * The computer's screen on the session screen with the default video settings (the main screen's
 * connect, the engine stand-in, a computer on loopback): the app's own software decoder
 * (DecoderImplFFmpeg, the video-jni stand-in) decodes the computer's H.264 and the canvas output
 * holds its picture.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteApp.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SessionVideoTest extends SessionScreenCase {
    /** The picture the session screen's canvas output holds, or null before one is decoded. */
    private Bitmap picture() throws Exception {
        TextureView view = (TextureView) SessionScreenTest.ofType(screen.getWindow().getDecorView(), TextureView.class);
        if (view == null) return null;
        Field interceptor = VideoViewBase.class.getDeclaredField("layoutInterceptor");
        interceptor.setAccessible(true);
        Object output = interceptor.get(view.getSurfaceTextureListener());
        Field bitmap = CanvasVideoOutput.class.getDeclaredField("bitmap");
        bitmap.setAccessible(true);
        synchronized (output) {
            return (Bitmap) bitmap.get(output);
        }
    }

    @Test
    public void theComputersScreenIsDecodedByTheAppsOwnDecoder() throws Exception {
        SessionScreenTest.bound(connect());
        computer.next("cmd 0 2 ");
        // the computer sends its screen: one H.264 key frame (its parameter sets and a 32x32 all-red picture)
        byte[] keyFrame = {0, 0, 0, 1, 103, 66, -64, 10, -36, -106, -124, 0, 0, 3, 0, 4, 0, 0, 3, 0, -56, 60, 72, -98,
                0, 0, 0, 1, 104, -50, 15, -56,
                0, 0, 0, 1, 101, -120, -124, 58, 17, -118, 0, 2, 24, -15, -64, 0, 64, -10, 56, 0, 8, 121, 73, -41, 94};
        for (int i = 0; i < 100 && picture() == null; i++) {
            LoopbackComputer.keyFrame(computer.commands, keyFrame, 40L * i);
            Thread.sleep(20);
            StartRunner.idle();
        }
        Bitmap picture = picture();
        assertNotNull(picture);
        assertEquals(32, picture.getWidth());
        int pixel = picture.getPixel(16, 16);
        assertTrue(pixel + "", Color.red(pixel) > 200 && Color.green(pixel) < 50 && Color.blue(pixel) < 50);
    }
}
