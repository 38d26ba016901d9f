/*
 * Creates the LAN and web-service Wakeup for a server; either method throws
 * IllegalArgumentException when it cannot build one.
 */
package com.galsario.remote.wol;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.bean.ServerInfo;

public interface WakeupFactory {
    @NonNull
    Wakeup createWolWakeup(@Nullable ServerInfo server) throws IllegalArgumentException;

    @NonNull
    Wakeup createWorWakeup(@Nullable ServerInfo server) throws IllegalArgumentException;
}
