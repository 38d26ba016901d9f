/*
 * Wraps another player in an Android ViewModel so its state survives configuration changes and can
 * be observed. The constructor registers one listener on the delegate for good; each status
 * arriving there is turned into a Resource posted to state and then handed to whatever listener
 * this class holds. start, stop and get all return that same LiveData, so observing any of them
 * follows every later change.
 */
package com.galsario.remote.video.output;

import android.graphics.Point;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galsario.remote.video.VideoBufferInfo;
import com.galsario.remote.video.VideoFormat;
import com.galsario.remote.video.VideoPolicy;
import com.galsario.remote.video.VideoViewContainer;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mirrors the wrapped player's integer status into an observable Resource state and passes it on
 * to the listener set here. All other calls go straight to the delegate.
 */
public class VideoPlayerViewModel extends ViewModel implements VideoPlayer {
    /**
     * Not used by any method here.
     */
    private final Logger LOG = LoggerFactory.getLogger("ST-VideoOutputPlayer");

    /**
     * Holds no value until the first status arrives; postValue delivers on the main thread, so
     * quick changes in a row may reach observers only as the latest one.
     */
    private final MutableLiveData<Resource> state = new MutableLiveData<>();

    private final VideoPlayer delegate;

    private StatusListener statusCallback;

    public VideoPlayerViewModel(VideoPlayer videoPlayer) {
        delegate = videoPlayer;
        // The null check runs before any call on the delegate, so a null player fails here with
        // IllegalArgumentException.
        if (videoPlayer == null) {
            throw new IllegalArgumentException("VideoPlayerViewModel delegate should not null");
        }
        // A delegate that reports its current status on registration, as VideoOutputPlayer does,
        // gives state its first value during construction.
        delegate.setStatusListener(status -> {
            switch (status) {
                case PlayerStatus.INIT:
                    state.postValue(Resource.initial());
                    break;
                case PlayerStatus.STARTED:
                    state.postValue(Resource.started());
                    break;
                case PlayerStatus.STOPPED:
                    state.postValue(Resource.stopped());
                    break;
                // Values outside the three known statuses post nothing but are still passed on
                // below.
                default:
                    break;
            }
            // Read once into a local so a concurrent change of listener cannot null it between the
            // check and the call.
            StatusListener callback = statusCallback;
            if (callback != null) {
                callback.onStatusChanged(status);
            }
        });
    }

    @Override
    public void attach(VideoViewContainer container) {
        delegate.attach(container);
    }

    @Override
    public int getCodec() {
        return delegate.getCodec();
    }

    @Override
    public void detach(VideoViewContainer container) {
        delegate.detach(container);
    }

    @Override
    public void setStatusListener(@Nullable StatusListener statusCallback) {
        // The constructor's listener stays on the delegate, so state keeps following status
        // changes, and it passes each change on to this listener.
        this.statusCallback = statusCallback;
    }

    @Override
    public void close() throws IOException {
        delegate.close();
    }

    @Override
    public LiveData<Resource> get() {
        return state;
    }

    @Override
    public LiveData<Resource> start(@NonNull VideoPolicy policy) {
        // Whatever the delegate returns is ignored; the new status reaches state through the
        // listener.
        delegate.start(policy);
        return state;
    }

    @Override
    public VideoPolicy getPolicy() {
        return delegate.getPolicy();
    }

    @Override
    public void onFormat(int id, @NonNull VideoFormat fmt) {
        delegate.onFormat( id,fmt);
    }

    @Override
    public LiveData<Resource> stop() {
        // As with start, state changes once the delegate reports STOPPED.
        delegate.stop();
        return state;
    }

    @Override
    public Point getSize() {
        return delegate.getSize();
    }

    @Override
    public void onBuffer(int id, @NonNull VideoBufferInfo buffer, ByteBuffer byteBuffer) {
        delegate.onBuffer(id, buffer,byteBuffer);
    }
}
