/*
 * Declares the contract for USB redirection in a remote session: observing local devices,
 * per-session configuration through UsbFilterConfig, attaching and detaching devices, and a
 * per-session list of auto-redirect devices. Results and state are exposed as LiveData, and
 * AutoRedirectState is the same enum AutoRedirectController drives.
 */
package com.galsario.remote.usb;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import app.selrimex.UsbFilterConfig;

import com.galsario.remote.session.builder.SessionDesktop;
import com.galsario.remote.usb.adapter.VhciUsbDeviceItem;
import com.galsario.usb.UsbDeviceItem;

import resource.LoadState;
import resource.Resource;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.Map;

public interface UsbService {
    int STATUS_NONE = 0;
    int STATUS_ONE = 1;
    int STATUS_TWO = 2;
    int STATUS_THREE = 3;
    int STATUS_FOUR = 4;
    int STATUS_FIVE = 5;
    int STATUS_SIX = 6;

    /**
     * Source retention means the annotation is discarded during compilation and has no runtime
     * effect.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface StateDef {
    }

    enum ReadyState {
        IDLE,
        READY,
    }

    enum AvailabilityState {
        IDLE,
        UNAVAILABLE,
        READY,
    }

    /**
     * As derived by AutoRedirectController: IDLE when nothing is tracked, REQUESTING while any
     * device is pending, and FAILED when only devices with issued requests remain.
     */
    enum AutoRedirectState {
        IDLE,
        REQUESTING,
        FAILED
    }

    LiveData<Resource<LoadState, List<UsbDeviceItem>>> observeDevices();

    /**
     * Devices are compared through AutoRedirectDevice equality, which treats a null serial and an
     * empty one as the same.
     */
    void addAutoRedirect(long session, @NonNull AutoRedirectDevice add);

    void removeAutoRedirect(long session, @NonNull AutoRedirectDevice remove);

    /**
     * Set the auto-redirect device list in bulk.
     *
     * @param session session handle id
     * @param devices devices list to set
     *
     */
    void setAutoRedirects(long session, List<AutoRedirectDevice> devices);

    void clearAutoRedirects(long session);

    LiveData<AvailabilityState> observeDialog();

    void init(Context context, UsbFilterConfig initConfig);

    void stop();

    // Get session related config
    void configure(long session, SessionDesktop sessionDesktop, @Nullable UsbFilterConfig updateConfig);

    SessionDesktop getBuilder(long session);

    SessionDesktop buildSession(UsbDeviceItem device);

    void release(long sessionId);

    void resetSession(long sessionId);

    /**
     * Query, attach and detach each return a LiveData whose Resource carries an AutoRedirectState.
     */
    LiveData<Resource<AutoRedirectState, Void>> queryDevice(UsbDeviceItem device);

    // Working on USB device attach
    LiveData<Resource<AutoRedirectState, Void>> attachDevice(long session, UsbDeviceItem device);

    // Working on USB device detach
    LiveData<Resource<AutoRedirectState, Void>> detachDevice(long session, UsbDeviceItem device);

    LiveData<ReadyState> observeState(long session);

    LiveData<List<UsbDeviceItem>> observeDeviceList(long session);

    LiveData<Map<Long, List<VhciUsbDeviceItem>>> observeAdapters();

    LiveData<List<UsbDeviceItem>> observeAvailable();
}
