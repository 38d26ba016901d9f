/*
 * Configures full desktop sessions, which get file transfer, USB, clipboard, audio and display
 * options. The setters store the file client, the transfer listener and the USB connection, and
 * createSession combines them with the inherited session settings into a SessionDesktop builder.
 * Clipboard and audio helpers are built from the builder's context when createSession runs.
 * Display flags, quality and frame rate come from the session options, and the permission
 * selection is parsed from the connect option.
 */
package com.galsario.remote.session.builder;

import android.content.Context;

import androidx.annotation.NonNull;

import com.galsario.remote.audio.DefaultFocusFactory;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.bean.SessionConnectOption;
import com.galsario.remote.filemanager.FileClient;
import com.galsario.remote.service.TransferListener;
import com.galsario.remote.utils.BitSetUtils;
import com.galsario.usb.Vhci;
import com.galsario.utils.clipboard.ClipboardSync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FullSessionBuilder extends SessionBuilder2 {

    private static final Logger LOG = LoggerFactory.getLogger("ST-SessionBuilder");

    public static class Factory extends SessionBuilder2.Builder {
        @Override
        public SessionBuilder build() {
            return new FullSessionBuilder(this);
        }
    }

    private TransferListener transferListener;
    private FileClient.Client fileClient;
    private Vhci usbConnection;

    public FullSessionBuilder setFileClient(FileClient.Client fileClient) {
        this.fileClient = fileClient;
        return this;
    }

    /**
     * Despite the name, this takes a TransferListener. It is handed on unchanged through
     * SessionDesktopBuilder.setServiceConfig.
     */
    public FullSessionBuilder setServiceConfig(TransferListener serviceConfig) {
        this.transferListener = serviceConfig;
        return this;
    }

    /**
     * Stored as given. If it is never called, the session is built with a null USB connection.
     */
    public FullSessionBuilder setUsbConnection(Vhci usbConnection) {
        this.usbConnection = usbConnection;
        return this;
    }

    @Override
    public Session createSession(@NonNull ServerInfoBean serverInfo) {

        // The clipboard and audio helpers get the application context once, at build time. The
        // ContextProvider reads getContext() again on every getContext call.
        SessionDesktop.SessionDesktopBuilder builder = new SessionDesktop.SessionDesktopBuilder()
                .setClipboardManager(new ClipboardSync(getContext()))
                .setSessionContext(new ContextProvider() {
                    @Override
                    public Context getContext() {
                        // Qualified with FullSessionBuilder.this because inside the anonymous
                        // class a bare getContext() would call this method itself and recurse.
                        return FullSessionBuilder.this.getContext();
                    }
                })
                .setAudioOptions(new DefaultFocusFactory(getContext()))
                ;

        // quality and frameRate below call getOption() again, while the other display flags use
        // this local copy. Both read the builder's current options.
        SessionConfig options = getOption();
        SessionConnectOption connectOption = getConnectOption();
        return builder
                .setFileClient(fileClient)
                .setUsbConnection(usbConnection)
                .setServiceConfig(transferListener)
                .setSessionCallback(getSessionHolder())
                .setSessionId(getId())
                .setSessionType(getSessionType())
                .setDeviceId(getSrcUuid())
                .setAccountName(ConditionalText.fromServerBean(getServer()).get())
                .setSubDeviceId(String.valueOf(getExtraId()))
                .setServer(getServer())
                .setServerInfo(serverInfo)
                .setLastActiveTime(System.currentTimeMillis())
                .setJniClient(getJniClient())
                .setStatus(Session.SessionStatus.STATUS_SESSION_INITILIZED)
                .setQuality(getOption().quality)
                .setMultiMonitor(options.multiMonitor)
                .setLockOnExit(options.lockOnExit)
                .setFullScreen(options.fullScreen)
                .setAutoScale(options.autoScale)
                .setLowPower(options.lowPower)

                .setSelection(BitSetUtils.parseHexToBitSet(connectOption.getAggregatePerm()))
                .setTouchEnabled(options.touchEnabled)
                .setFrameRate(getOption().frameRate)
                .setConnectOption(connectOption)
                .build();
    }

    /**
     * Private, so instances are created only by code inside this class, such as Factory.build.
     */
    private FullSessionBuilder(@NonNull SessionBuilder2.Builder builder) {
        super(builder);
    }
}
