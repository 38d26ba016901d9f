package com.galsario.remote.service;

/**
 * Read-only settings of a notification channel and of the notifications posted on it.
 */
public interface ConnectionInfo {

    int getLockscreenVisibility();

    boolean isOngoing();

    String getContentTitle();

    int getPriority();

    String getContentText();

    CharSequence getChannelName();

    boolean isVibrationEnabled();

    String getChannelId();

    int getImportance();

    String getChannelDescription();
}
