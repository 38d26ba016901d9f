/*
 * Records audio and video samples delivered through MediaInput callbacks into MPEG-4 files with
 * MediaMuxer, on a recorder thread created by start(). prepare() must come first to store the
 * inputs, file-name provider and restart mode. run() opens a file, registers both listeners and
 * waits on a shared lock until the inputs have reported their formats, starts the muxer, and waits
 * again until every added track reaches end of stream or the video format changes. The listeners
 * and run() share the track indices, flags, PTS mappers and state, waking each other with
 * notifyAll on that lock. stop() interrupts and joins the thread, then finalizes the last muxer
 * and file descriptor.
 */
package com.galsario.recorder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.storage.MediaStorageClient;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.ReadOnlyBufferException;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MediaMuxerRecorder implements Recorder, Runnable {
    private final Logger log = LoggerFactory.getLogger("ST-Video");
    /**
     * Creates and closes output file descriptors; supplied once through the constructor.
     */
    private final MediaStorageClient fileManager;

    /**
     * Raw-typed inputs set by prepare(); either may be null, but prepare() rejects the case where
     * both are.
     */
    private MediaInput audioInput;
    private MediaInput videoInput;
    private RecorderCallback listener;

    private MediaMuxer muxer;
    /**
     * Copied from prepare(); only value 0 lets run() open a new file after a video format change.
     */
    private int restartMode = 0;
    /**
     * Muxer track indices, -1 until addTrack succeeds; hasAudioTrack/hasVideoTrack test them, so a
     * failed addTrack leaves that track out of the file.
     */
    private int videoTrackIndex = -1;
    private int audioTrackIndex = -1;

    /**
     * Per-file flags reset at the top of each run() iteration: the ready flags gate muxer start,
     * while the EOS flags and videoFormatChanged gate isFinished().
     */
    private boolean audioFormatReady;
    private boolean videoTrackAdded;
    private boolean videoFormatChanged;
    private boolean audioEos;
    private boolean videoEos;
    private long audioSampleCount;
    private long videoSampleCount;
    /**
     * Map input timestamps in microseconds to output PTS; video's is created from the first
     * written video frame, audio's from its own first frame when there is no video track,
     * otherwise from the video mapper's base time.
     */
    private PtsClock audioPtsMapper;
    private PtsClock videoPtsMapper;

    private FileInfoProvider filenameRule;

    private static final int STATE_STOPPED = 0;
    private static final int STATE_PREPARED = 1;
    private static final int STATE_STARTED = 2;

    /**
     * Starts at STATE_STOPPED; run() sets PREPARED once the muxer exists and STARTED after
     * muxer.start(), and video callbacks block until STARTED.
     */
    private int state = STATE_STOPPED;
    /**
     * Monitor shared by run() and both listeners; each change that can end a wait is followed by
     * notifyAll on it.
     */
    private final Object lock = new Object();
    private Thread thread;
    /**
     * result is reset to 0 per file and set to 2 on a video format change; error is reset to 0 per
     * file and holds the last non-zero code, later passed to onProgress.
     */
    int result = 1;
    int error = 0;

    /**
     * At most one audio frame held back until the muxer starts or the first video frame creates
     * the video mapper; the buffer is a copyBuffer copy, so later changes to the caller's buffer
     * don't reach it.
     */
    private @Nullable
    AudioBufferInfo2 pendingAudioFrame;
    private @Nullable
    ByteBuffer pendingAudioBuffer;
    /**
     * Descriptor of the current output file; closed before the next file is created and in stop().
     */
    private ParcelFileDescriptor parcelFd;

    public MediaMuxerRecorder(MediaStorageClient fileClient) {
        this.fileManager = fileClient;
    }


    /**
     * Audio callback: before STATE_STARTED it holds one frame; afterwards it maps each frame's
     * millisecond PTS to muxer time and writes it, or writes an EOS sample for a null or end
     * frame.
     */
    private @NonNull
    final AudioFrameCallback audioListener =
            new AudioFrameCallback() {
                @Override
                public void onFrame(@Nullable AudioBufferInfo2 info, ByteBuffer duplicate) {
                    // Frames arriving while the audio index is -1, including before onFormat3 adds
                    // the track, are dropped.
                    if (!hasAudioTrack()) {
                        return;
                    }
                    // After audio EOS or a video format change the current file takes no more
                    // audio.
                    if (audioEos || videoFormatChanged) {
                        log.warn("MediaMuxer(Audio), recording audio had eof, skip");
                        return;
                    }
                    // Not started yet: the first valid frame is kept and later ones dropped, while
                    // null or end frames are ignored without setting audioEos.
                    if (!thread.isInterrupted() && STATE_STARTED != state) {
                        // A set bit 1 in info.flags is handled like end of stream, here and in the
                        // branch below.
                        if (duplicate != null && info != null && (info.flags & 1) <= 0) {
                            //keep a single frame until the muxer is started
                            if (pendingAudioBuffer != null && pendingAudioFrame != null) {
                                log.trace("MediaMuxer(Audio), recording audio drop frame for waiting muxer started");
                                return;
                            }
                            pendingAudioFrame = info;
                            pendingAudioBuffer = copyBuffer(duplicate);
                            log.info("MediaMuxer(Audio), pending audio frame until muxer has started");
                            return;
                        }
                        //no valid frame, don't align
                        log.trace("MediaMuxer(Audio), recording audio skip due to eos");
                        return;
                    }
                    if (duplicate != null && info != null && (info.flags & 1) <= 0) {
                        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                        //derive the new offset and size from the original buffer
                        bufferInfo.offset = info.offset;
                        bufferInfo.size = info.size;

                        //derive the pts from the ptsOrigin with 1st frame as a base
                        long ptsOrigin = TimeUnit.MILLISECONDS.toMicros(info.pts);
                        try {
                            // Once the audio mapper exists, an IllegalArgumentException from it
                            // drops only this sample.
                            if (audioPtsMapper != null) {
                                try {
                                    bufferInfo.presentationTimeUs = audioPtsMapper.get(ptsOrigin);
                                } catch (IllegalArgumentException e) {
                                    log.warn("MediaMuxer(Audio), skip write audio sample, outdated pts:{}", bufferInfo.presentationTimeUs);
                                    return;
                                }
                            } else {
                                // Audio-only file: the mapper is based on this frame's own time,
                                // and this frame gets the mapper's offset.
                                if (!hasVideoTrack()) {
                                    //no video track, generate the audio pts-map from its own first frame
                                    audioPtsMapper = new TimestampGenerator(ptsOrigin);
                                    bufferInfo.presentationTimeUs = audioPtsMapper.getOffset();
                                } else {
                                    // Audio timing is built from the video mapper's base time, the
                                    // mapper created from the first video frame.
                                    if (videoPtsMapper != null) {
                                        audioPtsMapper = new TimestampGenerator(videoPtsMapper.getBaseTime());
                                        bufferInfo.presentationTimeUs = audioPtsMapper.getOffset();
                                    } else {
                                        // No video PTS yet: this frame fills the pending slot if
                                        // empty, and the video listener replays it after its first
                                        // frame; otherwise it is dropped.
                                        if (pendingAudioFrame != null && pendingAudioBuffer != null) {
                                            log.trace("MediaMuxer(Audio), recording audio drop frame for waiting muxer sync video timestamp");
                                        } else {
                                            log.debug("MediaMuxer(Audio), pending audio frame until muxer had sync video timestamp");
                                            pendingAudioFrame = info;
                                            pendingAudioBuffer = copyBuffer(duplicate);
                                        }
                                        log.warn("MediaMuxer(Audio), skip write audio sample, outdated pts:{}", bufferInfo.presentationTimeUs);
                                        return;
                                    }
                                }
                            }

                            muxer.writeSampleData(audioTrackIndex, duplicate, bufferInfo);
                            audioSampleCount++;
                            return;
                        } catch (IllegalArgumentException | IllegalStateException e) {
                            log.warn("MediaMuxer(Audio), write audio sample exception:\n", e);
                            setError(4);
                        }
                    } else {
                        // Null buffer, null info or the end bit: an empty EOS sample is written,
                        // and audioEos is set even if that write fails, so isFinished() can still
                        // succeed.
                        final ByteBuffer NULL_BUFFER = ByteBuffer.allocate(0);

                        MediaCodec.BufferInfo bi = new MediaCodec.BufferInfo();
                        bi.set(0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        try {
                            muxer.writeSampleData(audioTrackIndex, NULL_BUFFER, bi);
                            log.info("MediaMuxer(Audio), write audio EOS");
                        } catch (IllegalArgumentException | IllegalStateException e) {
                            log.warn("MediaMuxer(Audio), write audio EOS exception:\n", e);
                            setError(4);
                        }
                        audioEos = true;
                    }
                    // Wakes run() so it rechecks isFinished().
                    synchronized (lock) {
                        lock.notifyAll();
                    }
                }

                @Override
                public void onFormat3(@Nullable MediaFrame frame) {
                    log.trace("audio format:{}", frame);

                    if (frame != null && frame.isValid() && frame.bitsPerSample == 3) {
                        try {
                            // frame.width is passed as the sample rate and frame.stride as the
                            // channel count, in the order createAudioFormat takes them.
                            MediaFormat audioFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, frame.width, frame.stride);
                            if (frame.buffer != null) {
                                audioFormat.setByteBuffer("csd-0", frame.buffer);
                            } else {
                                log.warn("MediaMuxer(Audio), missing csd-0 for audio");
                            }
                            audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                            // addTrack has to precede muxer.start(); run() doesn't start the muxer
                            // until audioFormatReady is set.
                            audioTrackIndex = muxer.addTrack(audioFormat);
                            log.info("MediaMuxer(Audio), init audio track with format:{}", audioFormat);
                        } catch (IllegalArgumentException | IllegalStateException e) {
                            log.warn("MediaMuxer(Audio), init audio track exception:\n", e);
                        }
                    } else {
                        log.warn("MediaMuxer(Audio), invalid audio format:{}, skip audio track", frame);
                    }

                    // Set whatever the outcome so run() stops waiting on the audio side;
                    // hasAudioTrack() then decides whether audio is written.
                    audioFormatReady = true;
                    synchronized (lock) {
                        lock.notifyAll();
                    }
                }
            };

    /**
     * Video callback: blocks its caller until the muxer starts, then writes frames timed from the
     * first frame's mapper, replays a pending audio frame after that first frame, and handles
     * format-change and EOS flags.
     */
    private @NonNull final VideoFrameCallback videoListener = new VideoFrameCallback() {
        @Override
        public void onFrame(@Nullable VideoBufferInfo2 info, ByteBuffer duplicate) {
            // Frames before a successful video addTrack are dropped.
            if (!hasVideoTrack()) {
                log.warn("MediaMuxer(Video), recording missing video track info");
                return;
            }
            if (videoEos || videoFormatChanged) {
                return;
            }

            synchronized (lock) {
                // Waits for STATE_STARTED, rechecking the recorder thread's interrupt flag on each
                // wakeup; null or end frames skip the wait.
                while (!thread.isInterrupted() && STATE_STARTED != state) {
                    if (duplicate == null || info == null || (info.flags & VideoBufferInfo2.Flags.FLAG_END_OF_STREAM) > 0) {
                        //no valid frame, don't align
                        break;
                    }

                    log.debug("MediaMuxer(Video), wait+ muxer started to write video track+");
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        log.debug("MediaMuxer(Video), wait- muxer started to write video track, interruptedException:\n", e);
                        // Restores this thread's interrupt flag before leaving the wait.
                        Thread.currentThread().interrupt();
                        break;
                    }
                    log.debug("MediaMuxer(Video), wait- muxer started to write video track, state:{}", state);
                }

                // Still not started, e.g. after an interrupt or for an end frame: nothing is
                // written, not even EOS, and videoEos stays false.
                if (STATE_STARTED != state) {
                    //seems muxer is not started, do nothing.
                    log.warn("MediaMuxer(Video), recording video interrupted");
                    return;
                }
            }

            if (duplicate != null && info != null && (info.flags & VideoBufferInfo2.Flags.FLAG_END_OF_STREAM) <= 0) {
                // A frame with flag bit 8 is not written; it only sets videoFormatChanged and
                // result 2, which makes isFinished() true.
                if ((info.flags & 8) > 0) {
                    videoFormatChanged = true;
                    //a video format change ends this file, the run loop may start a new one
                    setResult(2);
                    log.info("MediaMuxer(Video), video read format changed");
                } else {
                    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                    // The config flag takes precedence over the key-frame flag; frames with
                    // neither get flags 0.
                    if ((info.flags & VideoBufferInfo2.Flags.FLAG_CODEC_CONFIG) > 0) {
                        bufferInfo.flags = MediaCodec.BUFFER_FLAG_CODEC_CONFIG;
                    } else if ((info.flags & VideoBufferInfo2.Flags.FLAG_KEY_FRAME) > 0) {
                        bufferInfo.flags = MediaCodec.BUFFER_FLAG_KEY_FRAME;
                    } else {
                        bufferInfo.flags = 0;
                    }
                    //derive the new offset and size from the original buffer
                    bufferInfo.offset = info.offset;
                    bufferInfo.size = info.size;
                    //derive the pts from the ptsOrigin with 1st frame as a base
                    long ptsOrigin = TimeUnit.MILLISECONDS.toMicros((info.pts >> 1) << 1);
                    if (videoPtsMapper == null) {
                        videoPtsMapper = new TimestampGenerator(ptsOrigin);
                        bufferInfo.presentationTimeUs = videoPtsMapper.getOffset();
                        // The pending audio frame is written on this thread before this video
                        // frame, now that the video mapper exists.
                        if (pendingAudioFrame != null && pendingAudioBuffer != null) {
                            log.info("MediaMuxer(Video), post the pending audio onBuffer after video track write");
                            audioListener.onFrame(pendingAudioFrame, pendingAudioBuffer);
                            // Cleared only after the replay; with videoPtsMapper present the
                            // replayed call writes rather than re-pending.
                            pendingAudioFrame = null;
                            pendingAudioBuffer = null;
                        }
                    } else {
                        bufferInfo.presentationTimeUs = videoPtsMapper.get(ptsOrigin);
                    }
                    try {
                        muxer.writeSampleData(videoTrackIndex, duplicate, bufferInfo);
                        videoSampleCount++;
                        return;
                    } catch (IllegalArgumentException | IllegalStateException e) {
                        log.warn("MediaMuxer(Video), write video sample exception:\n", e);
                        setError(4);
                    }
                }
            } else {
                // Null data, null info or the EOS flag: an empty EOS sample is written, and
                // videoEos is set even if that write fails.
                final ByteBuffer NULL_BUFFER = ByteBuffer.allocate(0);

                MediaCodec.BufferInfo bi = new MediaCodec.BufferInfo();
                bi.set(0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                try {
                    muxer.writeSampleData(videoTrackIndex, NULL_BUFFER, bi);
                    log.info("MediaMuxer(Video), write video EOS");
                } catch (IllegalArgumentException | IllegalStateException e) {
                    log.warn("MediaMuxer(Video), write video eof exception:\n", e);
                    setError(4);
                }
                videoEos = true;
            }
            synchronized (lock) {
                lock.notifyAll();
            }
        }

        @Override
        public void onFormat3(@Nullable VideoFormat2 info) {
            log.trace("MediaMuxer(Video), video format:{}", info);

            if (null != info) {
                MediaFormat videoFormat = null;
                switch (info.codec) {
                    case 0:
                        videoFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, info.width, info.height);
                        if (info.sps != null) {
                            videoFormat.setByteBuffer("csd-0", info.sps);
                        } else {
                            log.warn("MediaMuxer(Video), missing csd-0");
                        }
                        if (info.pps != null) {
                            videoFormat.setByteBuffer("csd-1", info.pps);
                        } else {
                            log.warn("MediaMuxer(Video), missing csd-1");
                        }
                        break;
                    case 1: {
                        videoFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_HEVC, info.width, info.height);
                        if (info.sps == null || info.pps == null || info.vps == null) {
                            log.warn("MediaMuxer(Video), missing csd-0, sps:{}, pps:{}, vps:{}", info.sps, info.pps, info.vps);
                        } else {
                            // HEVC takes all three parameter sets in one csd-0 in vps, sps, pps
                            // order; e.g. 24, 40 and 8 bytes give a 72-byte buffer. rewind() makes
                            // each remaining() count the whole buffer, and put() leaves each
                            // source at its limit.
                            ByteBuffer csd = ByteBuffer.allocate(info.vps.rewind().remaining()
                                    + info.sps.rewind().remaining()
                                    + info.pps.rewind().remaining());
                            csd.put(info.vps);
                            csd.put(info.sps);
                            csd.put(info.pps);
                            csd.flip();
                            videoFormat.setByteBuffer("csd-0", csd);
                        }
                        break;
                    }
                }

                if (null != videoFormat) {
                    // KEY_ROTATION needs API 23; the orientation hint is set on the muxer as well.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        videoFormat.setInteger(MediaFormat.KEY_ROTATION, info.rotate);
                    }

                    try {
                        // A failed addTrack leaves videoTrackIndex at -1, yet videoTrackAdded is
                        // still set so run() can go on without video; the orientation hint must
                        // precede muxer.start().
                        videoTrackIndex = muxer.addTrack(videoFormat);
                        //Sets the orientation hint for output video playback.
                        muxer.setOrientationHint(info.rotate);
                        log.info("MediaMuxer(Video), init recording video track with format:{}", videoFormat);
                    } catch (IllegalArgumentException | IllegalStateException | NullPointerException e) {
                        log.warn("MediaMuxer(Video), init video track exception:\n", e);
                    }
                    videoTrackAdded = true;
                    synchronized (lock) {
                        lock.notifyAll();
                    }
                }
            }
        }
    };

    private void startAudioInput() {
        log.trace("");
        // Registering the listener is the only start step; run() calls this again for each new
        // file.
        if (audioInput != null) {
            audioInput.setListener(audioListener);
            log.trace("audioInput opened");
        }
    }

    private void startVideoInput() {
        log.trace("");
        if (videoInput != null) {
            videoInput.setListener(videoListener);
            log.trace("videoInput opened");
        }
    }

    private void closeAudioInput() {
        log.trace("");
        // Called after each file and again when run() exits, so close() can run more than once on
        // the same input.
        if (audioInput != null) {
            audioInput.close();
            log.trace("audioInput closed");
        }
    }

    private void closeVideoInput() {
        log.trace("");
        if (videoInput != null) {
            videoInput.close();
            log.trace("videoInput closed");
        }
    }

    @Override
    public void prepare(@NonNull FileInfoProvider fileNameProvider, int restartMode, @Nullable MediaInput audioInput, @Nullable MediaInput videoInput, @Nullable RecorderCallback listener) throws IllegalArgumentException {
        this.audioInput = audioInput;
        this.videoInput = videoInput;
        this.listener = listener;
        this.filenameRule = fileNameProvider;
        this.restartMode = restartMode;

        if (this.audioInput == null && this.videoInput == null) {
            throw new IllegalArgumentException("Neither audio nor video input");
        }

        if (this.filenameRule == null) {
            throw new IllegalArgumentException("FilenameRule should not be null");
        }
    }

    @Override
    public void run() {
        log.info("MediaMuxer, run+");
        outLoop:
        while (!Thread.currentThread().isInterrupted()) {
            //clear the final state
            setError(0);
            setResult(0);
            //clear the "process variables".
            videoTrackIndex = -1;
            audioTrackIndex = -1;
            videoTrackAdded = false;
            audioFormatReady = false;
            videoFormatChanged = false;
            audioEos = false;
            videoEos = false;
            audioSampleCount = 0;
            videoSampleCount = 0;
            audioPtsMapper = null;
            videoPtsMapper = null;
            pendingAudioFrame = null;
            pendingAudioBuffer = null;

            // A null file info ends recording with error 1.
            MediaFileInfo mediaFile = filenameRule.getFileInfo();
            if (mediaFile == null) {
                //failed to create media
                setError(1);
                break outLoop;
            }

            try {
                // On a restart, the previous file's muxer is stopped and released and its
                // descriptor closed here, before the next file opens; failures are only logged.
                if (muxer != null) {
                    try {
                        muxer.stop();
                    } catch (Exception e) {
                        log.warn("MediaMuxer stop exception:\n", e);
                    }
                    try {
                        muxer.release();
                    } catch (Exception e) {
                        log.warn("MediaMuxer release exception:\n", e);
                    }
                    muxer = null;
                }

                if (parcelFd != null) {
                    fileManager.close(parcelFd);
                    parcelFd = null;
                }

                parcelFd = fileManager.createMedia(2, mediaFile.fullname, mediaFile.relativePath);
                if (parcelFd == null) {
                    setError(1);
                    break outLoop;
                }

                // API 26 and up write through the descriptor; older releases open the file by its
                // full name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    muxer = new MediaMuxer(parcelFd.getFileDescriptor(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                } else {
                    muxer = new MediaMuxer(mediaFile.fullname, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                }
            } catch (IllegalArgumentException e) {
                log.error("MediaMuxer create muxer exception:\n", e);
                setError(2);
                break outLoop;
            } catch (Exception e) {
                log.error("MediaMuxer create muxer exception:\n", e);
                setError(1);
                break outLoop;
            }
            // Before STARTED, audio frames are held as pending and video callbacks block.
            setState(STATE_PREPARED);

            startAudioInput();
            startVideoInput();
            // Waits until each non-null input has reported its format; the listeners notifyAll
            // after handling a format.
            synchronized (lock) {
                while (!Thread.currentThread().isInterrupted() && !inputsReady()) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        log.error("InterruptedException:\n", e);
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }

            if (Thread.currentThread().isInterrupted()) {
                break outLoop;
            }

            // Inputs ready but neither addTrack succeeded: error 3.
            if (!hasVideoTrack() && !hasAudioTrack()) {
                //no track to write
                setError(3);
                break outLoop;
            }

            try {
                // State changes under the lock with notifyAll, releasing video callbacks blocked
                // in their wait loop.
                muxer.start();
                synchronized (lock) {
                    setState(STATE_STARTED);
                    lock.notifyAll();
                }
            } catch (IllegalStateException e) {
                log.warn("MediaMuxer start exception:\n", e);
                setError(2);
                break outLoop;
            }

            // Waits for isFinished(): every added track at EOS, or a video format change.
            synchronized (lock) {
                while (!Thread.currentThread().isInterrupted() && !isFinished()) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        log.error("InterruptedException:\n", e);
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }

            closeAudioInput();
            closeVideoInput();

            //write eos buffer
            try {
                final ByteBuffer NULL_BUFFER = ByteBuffer.allocate(0);
                MediaCodec.BufferInfo bi = new MediaCodec.BufferInfo();
                bi.set(0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);

                // EOS is written only for tracks whose listener hasn't written it already.
                if (hasVideoTrack() && !videoEos) {
                    muxer.writeSampleData(videoTrackIndex, NULL_BUFFER, bi);
                    log.info("MediaMuxer write video EOS, index:{}", videoTrackIndex);
                    videoEos = true;
                }

                if (hasAudioTrack() && !audioEos) {
                    muxer.writeSampleData(audioTrackIndex, NULL_BUFFER, bi);
                    log.info("MediaMuxer write audio EOS, index:{}", audioTrackIndex);
                    audioEos = true;
                }

                // onFileCreated fires after the EOS writes but before the muxer is stopped, which
                // happens at the next iteration or in stop().
                if (listener != null) {
                    listener.onFileCreated(mediaFile.fullname);
                }

                log.trace("muxer output:{}", mediaFile);
            } catch (IllegalArgumentException | IllegalStateException e) {
                log.warn("muxer write EOF sample exception:\n", e);
                setError(4);
                break outLoop;
            }
            log.info("MediaMuxer break from innerLoop");

            //start a new file only after a video format change and with restart mode 0
            if (2 != result || restartMode != 0) {
                break outLoop;
            }
        }

        log.info("MediaMuxer break from outLoop");

        // The muxer and descriptor stay open after run() returns; only stop() finishes the last
        // file.
        closeAudioInput();
        closeVideoInput();

        // A non-zero error goes to onProgress instead of onStop; e.g. a muxer start failure gives
        // onProgress(2).
        if (error != 0) {
            if (listener != null) {
                listener.onProgress(error);
            }
        } else {
            if (listener != null)
                listener.onStop();
        }
        log.info("MediaMuxer, run-");
    }

    /**
     * Example: an audio-only file (audio index 0, video -1) finishes once audioEos is set; with
     * both tracks, both EOS flags are needed.
     */
    private boolean isFinished() {
        if (videoFormatChanged) return true;
        return (!hasAudioTrack() || audioEos) && (!hasVideoTrack() || videoEos);
    }

    private boolean hasAudioTrack() {
        return audioTrackIndex >= 0;
    }

    private boolean hasVideoTrack() {
        return videoTrackIndex >= 0;
    }

    /**
     * A null input counts as ready; video needs videoTrackAdded, which only a recognised codec
     * format sets.
     */
    private boolean inputsReady() {
        return (audioInput == null || audioFormatReady) && (videoInput == null || videoTrackAdded);
    }

    @Override
    public synchronized void start() throws RuntimeException {
        log.info("MediaMuxer, start+");
        if (thread == null) {
            thread = new Thread(this::run);
            thread.setName("MediaRecorderThread");
            if (listener != null) {
                listener.onStart();
            }
            thread.start();
        }
        log.info("MediaMuxer, start-");
    }


    @Override
    public synchronized void stop() throws RuntimeException {
        log.info("MediaMuxer, stop+");
        if (thread != null) {
            try {
                thread.interrupt();
                thread.join();
            } catch (InterruptedException e) {
                // If the caller is interrupted while joining, its flag is restored and cleanup
                // still runs.
                Thread.currentThread().interrupt();
            } finally {
                thread = null;
            }
        }
        if (muxer != null) {
            try {
                muxer.stop();
            } catch (Exception e) {
                log.warn("MediaMuxer stop exception:\n", e);
            }
            try {
                muxer.release();
            } catch (Exception e) {
                log.warn("MediaMuxer release exception:\n", e);
            }
            muxer = null;
        }

        if (parcelFd != null) {
            fileManager.close(parcelFd);
            parcelFd = null;
        }
        log.info("MediaMuxer, stop-");
    }


    /**
     * Updates and logs only when the value changes.
     */
    private void setError(int newValue) {
        if (error != newValue) {
            error = newValue;
            log.error("MediaMuxer set error:{}", newValue);
        }
    }

    private void setResult(int newValue) {
        if (result != newValue) {
            result = newValue;
            log.info("MediaMuxer set result:{}", newValue);
        }
    }

    private void setState(int newValue) {
        if (state != newValue) {
            state = newValue;
            log.info("MediaMuxer, change State to {}", newValue);
        }
    }

    /**
     * Copies from position 0 up to ref's limit into a new heap buffer of ref's capacity, then
     * flips it so it reads exactly those bytes; ref ends at position 0. Example: capacity 1024,
     * limit 600 gives a copy with limit 600 and capacity 1024.
     */
    public static ByteBuffer copyBuffer(ByteBuffer ref)
            throws BufferOverflowException,
            IllegalArgumentException,
            ReadOnlyBufferException {
        ByteBuffer cpy = ByteBuffer.allocate(ref.capacity());
        ref.rewind();
        cpy.put(ref);
        ref.rewind();
        cpy.flip();
        return cpy;
    }

    /**
     * Returns true when there is no parent; otherwise creates the parent directories and reports
     * whether the directory exists, which also covers one that already existed.
     */
    public static boolean ensureParentDirectory(File file) {
        File parent = file.getParentFile();
        if (parent == null) {
            return true;
        }
        parent.mkdirs();
        return parent.exists();
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface StateDef {
    }
}
