/*
 * Holds an Android audio output open on a worker thread: when run, the inner runnable builds a
 * streaming 16-bit PCM AudioTrack from the current audio format, starts it, then idles until the
 * thread is interrupted. The track is stopped and released on every exit path. setLargeBuffer has
 * to be called before the runnable builds the track, because the buffer multiplier is read only at
 * that point.
 */
package com.galsario.remote.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import androidx.annotation.NonNull;

import com.galsario.remote.bean.AudioFormatBean;
import com.galsario.remote.utils.thread.ThreadHelper;

import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class AudioRunner extends ThreadHelper.WaitingFutureTask {
    private final static Logger LOG = LoggerFactory.getLogger("ST-Audio");

    /**
     * Each runner owns its own PlaybackRunnable, so a buffer setting on one runner never reaches
     * another.
     */
    public AudioRunner() {
        this(new PlaybackRunnable(), null, "AudioRunner");
    }

    /**
     * The cast holds because the public constructor always passes a PlaybackRunnable; a call made
     * after the track was built has no effect on it.
     */
    public void setLargeBuffer(boolean flag) {
        if(getRunnable()!=null) {
            ((PlaybackRunnable) getRunnable()).setLargeBuffer(flag);
        }
    }

    private AudioRunner(Runnable runnable, Object result, String name) {
        super(runnable, result, name);
    }

    private AudioRunner(@NonNull Callable callable, String name) {
        super(callable, name);
    }


    static private class PlaybackRunnable implements Runnable {

        private int channel_count;
        /**
         * Frame size in bytes, as reported by the audio format.
         */
        private long bytesPer;
        /**
         * Factor applied to the platform's minimum buffer size: 2 by default, 4 when a large
         * buffer is asked for.
         */
        private int multiplier = 2;

        private void setLargeBuffer(boolean flag) {
            multiplier = (flag ? 4 : 2);
        }

        private AudioTrack track = null;

        PlaybackRunnable() {
        }

        private void createTrack() {
            AudioFormatBean format = new AudioFormatBean();

            bytesPer = format.getFrameSize();
            channel_count = format.getChannels();
            int sampleRate, channelConfig, audioFormat;
            sampleRate = format.getSampleRate();
            // Exactly two channels map to stereo; any other count, such as 1 or 6, maps to mono.
            channelConfig = format.getChannels() == 2 ? AudioFormat.CHANNEL_OUT_STEREO :
                    AudioFormat.CHANNEL_OUT_MONO;
            audioFormat = AudioFormat.ENCODING_PCM_16BIT;

            LOG.info("sampleRate:{}, channelConfig:{}, audioFormat:{}",sampleRate, channelConfig, audioFormat);

            try {
                // Example: if the platform minimum is 3840 bytes, the track gets 7680 bytes by
                // default or 15360 with a large buffer.
                int min = multiplier * AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);

                track = new AudioTrack(AudioManager.STREAM_MUSIC,
                        sampleRate, channelConfig, audioFormat,
                        min, AudioTrack.MODE_STREAM);

            } catch (Exception e) {
                // On any failure here track stays null, so the play call in run throws and lands
                // in the general catch, which still passes through finally.
                LOG.error("Exception:{}", e);
            }
        }

        @Override
        public void run() {
            LOG.debug("+");
            try {
                createTrack();
                track.play();

                // Sized as frame bytes times channels, for example 4 × 2 = 8 shorts.
                short[] buffer = new short[(int) (bytesPer * channel_count)];

                // Idles until the thread is interrupted
                while (!Thread.currentThread().isInterrupted()) {

                }
            } catch (UnsupportedOperationException e) {
                // Only logged; the runnable then ends through the finally block.
                LOG.info("use native audio instead");
            } catch (Exception e) {
                LOG.error("Exception:{}", e);
            } finally {
                // Runs on every exit, including interrupt. It stops an initialized track before releasing it,
                // and its errors are only logged so the exit line is still written.
                try {
                    if (track != null) {
                        if (track.getState() == AudioTrack.STATE_INITIALIZED) track.stop();
                        track.release();
                    }
                } catch (Exception e) {
                    LOG.error("Exception:{}", e);
                }
            }
            LOG.debug("-");
        }
    }
}
