package com.galsario.remote.player;

import android.content.Context;
import android.graphics.Canvas;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.Surface;
import android.view.View;

import app.storage.MediaStorageClient;
import app.storage.StorageClientFactory;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Records what the older player shows into an MP4 video among the device's movies: while it
 * records, the player view is drawn onto the recorder's input surface 15 times a second.
 */
public class RecordingHelper {
    private static final Logger logger = LoggerFactory.getLogger("ST-Session");
    private static final int FRAME_MS = 1000 / 15;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaStorageClient storage;
    private ParcelFileDescriptor file;
    private MediaRecorder recorder;
    private Runnable frame;

    /**
     * Does nothing while a recording runs; a recording that can't start leaves nothing behind.
     */
    public void start(Context context, final View view) {
        if (null != recorder) return;
        storage = new StorageClientFactory(context.getContentResolver()).create();
        String name = "session_" + System.currentTimeMillis() + ".mp4";
        file = storage.createMedia(2, new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_MOVIES), name).getPath(), Environment.DIRECTORY_MOVIES);
        if (null == file) return;
        try {
            recorder = new MediaRecorder();
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setOutputFile(file.getFileDescriptor());
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            // Encoders take even sizes only.
            recorder.setVideoSize(view.getWidth() & ~1, view.getHeight() & ~1);
            recorder.setVideoFrameRate(15);
            recorder.prepare();
            final Surface surface = recorder.getSurface();
            recorder.start();
            frame = new Runnable() {
                @Override
                public void run() {
                    Canvas canvas = surface.lockCanvas(null);
                    try {
                        view.draw(canvas);
                    } finally {
                        surface.unlockCanvasAndPost(canvas);
                    }
                    handler.postDelayed(this, FRAME_MS);
                }
            };
            handler.post(frame);
        } catch (Exception e) {
            logger.warn("recording not started:", e);
            stop();
        }
    }

    public void stop() {
        if (null != frame) handler.removeCallbacks(frame);
        frame = null;
        if (null != recorder) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // Stopped before any frame: the file holds no video.
                logger.warn("recording stop:", e);
            }
            recorder.release();
            recorder = null;
        }
        if (null != file) storage.close(file);
        file = null;
    }
}
