package com.galsario.remote.session.builder;

import androidx.annotation.NonNull;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.discovery.DiscoveryCallbacks.ProbeErrorInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * Flags are single bits (0x01, 0x02, 0x04) and can be combined with OR.
 */
public interface Handshaker {
    int FLAG_NONE = 0x00;
    int FLAG_BIT1 = 0x01;
    int FLAG_BIT2 = 0x01 << 1;
    int FLAG_BIT4 = 0x01 << 2;

    @Retention(RetentionPolicy.SOURCE)
    @interface FlagDef {
    }

    void setFlags(@FlagDef int flags);

    /**
     * perform handshake operation on given <code>servers</code> to probe the right session server to use
     *
     * @param servers the servers to try
     * @param timeout the timeout for handshake, in seconds
     * @param retry   retry count of one probe
     * @return the good {@link ServerBean}s to use
     * @throws InterruptedException if the current thread is interrupted while waiting
     */
    List<ServerBean> handshake(@NonNull ServerBean[] servers, int timeout, int retry) throws InterruptedException;

    /**
     * List form of handshake. The list may be filtered according to the flags before probing.
     */
    List<ServerBean> handshakeFiltered(@NonNull List<ServerBean> servers, int timeout, int retry) throws InterruptedException;


    /**
     * Get the error information from last probe
     *
     * @return the error information
     */
    ProbeErrorInfo getError();

    /**
     * Stops a handshake that is in progress.
     */
    void stop();

}
