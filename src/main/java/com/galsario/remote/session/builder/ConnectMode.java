/*
 * Four connection modes, with enum ordinals running from LAN 0 to RELAY 3.
 */
package com.galsario.remote.session.builder;

/**
 * 連線模式
 */
public enum ConnectMode {
    LAN,
    WLAN,
    LOCALRELAY,
    RELAY
}
