package com.galsario.remote.video.output;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.os.Looper;
import android.view.View;

import com.galsario.remote.video.VideoBufferInfo;
import com.galsario.remote.video.VideoFormat;
import com.galsario.remote.video.VideoPolicy;
import com.galsario.remote.video.VideoSurfaceHolder;
import com.galsario.remote.video.VideoViewContainer;
import com.galsario.remote.video.recorder.DefaultIdrController;
import com.galsario.video.Decoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoPlayerViewModelTest {

    private static final byte[] KEY_FRAME = {0, 0, 0, 1, 0x67, 0x42, 0, 0x1f, 0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c,
            (byte) 0x80, 0, 0, 0, 1, 0x65, (byte) 0x88, (byte) 0x84, 0x21};

    /**
     * The hardware decoder (MediaCodec) writing into buffers, as no view has given it a surface.
     */
    private static final VideoPolicy HW_BUFFER = new VideoPolicy.Builder()
            .decoderType(VideoPolicy.DecoderType.HW)
            .decoderMode(Decoder.Mode.BUFFER)
            .renderType(VideoPolicy.RenderType.CANVAS)
            .viewType(VideoPolicy.ViewType.TextureView)
            .build();

    /**
     * A stream's frames reach the hardware decoder through the player: the decoder reports the
     * stream's size once the codec has taken the key frame, and the state follows start and stop.
     */
    @Test
    public void hardwareDecoderTakesTheStreamAndReportsItsSize() throws Exception {
        VideoOutputPlayer player = new VideoOutputPlayer.Builder()
                .setPolicy(HW_BUFFER)
                .setRecorder(new DefaultIdrController(0))
                .build();
        VideoPlayerViewModel viewModel = new VideoPlayerViewModel(player);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Resource.Status.INIT, viewModel.get().getValue().status);

        viewModel.start(HW_BUFFER);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Resource.Status.STARTED, viewModel.get().getValue().status);
        assertNull(viewModel.getSize());

        viewModel.onFormat(0, new VideoFormat(1280, 720, 0));
        for (int i = 0; i < 1000 && viewModel.getSize() == null; i++) {
            viewModel.onBuffer(0, new VideoBufferInfo(1, 0, KEY_FRAME.length, 40L * i), ByteBuffer.wrap(KEY_FRAME));
            Thread.sleep(10);
        }
        assertEquals(new Point(1280, 720), viewModel.getSize());

        viewModel.stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Resource.Status.STOPPED, viewModel.get().getValue().status);
        // The size of the last stream stays known after the decoder is gone.
        assertEquals(new Point(1280, 720), viewModel.getSize());
    }

    /**
     * A listener set on the view model hears the player's status, and the state still follows it.
     */
    @Test
    public void aListenerSetOnTheViewModelLeavesTheStateFollowingThePlayer() {
        VideoOutputPlayer player = new VideoOutputPlayer.Builder()
                .setPolicy(HW_BUFFER)
                .setRecorder(new DefaultIdrController(0))
                .build();
        VideoPlayerViewModel viewModel = new VideoPlayerViewModel(player);
        List<Integer> heard = new ArrayList<>();
        viewModel.setStatusListener(heard::add);

        viewModel.start(HW_BUFFER);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Resource.Status.STARTED, viewModel.get().getValue().status);
        assertEquals(List.of(VideoPlayer.PlayerStatus.STARTED), heard);
        viewModel.stop();
    }

    /**
     * The session screen (the container) is given the player's view once it is ready, and a view
     * that the player lets go is taken off the screen: a second attach replaces the first view.
     */
    @Test
    public void theScreenShowsOnlyThePlayersCurrentView() {
        VideoOutputPlayer player = new VideoOutputPlayer.Builder().setPolicy(HW_BUFFER).build();
        List<View> shown = new ArrayList<>();
        VideoViewContainer screen = new VideoViewContainer() {
            @Override
            public void addView(VideoSurfaceHolder view) {
                shown.add(view.getView());
            }

            @Override
            public void removeView(VideoSurfaceHolder view) {
                shown.remove(view.getView());
            }

            @Override
            public Context getContext() {
                return RuntimeEnvironment.getApplication();
            }
        };

        player.attach(screen);
        assertEquals(1, shown.size());
        View first = shown.get(0);
        assertNotNull(first);

        player.attach(screen);
        assertEquals(1, shown.size());
        assertNotSame(first, shown.get(0));

        player.detach(screen);
        assertEquals(0, shown.size());
    }
}
