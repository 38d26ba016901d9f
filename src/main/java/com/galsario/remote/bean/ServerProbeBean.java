/*
 * Declares nine private fields for one probed server and no methods, so nothing in the class
 * itself sets or reads them.
 */
package com.galsario.remote.bean;

import androidx.annotation.Keep;

@Keep
public class ServerProbeBean {
    private String  uuid;
    private String  name;
    private String  ip;
    private int     serverType;
    private int     port;
    private int     cap;
    private byte[]  macAddr;
    private int     forceAuth;
    private int     netType;
}
