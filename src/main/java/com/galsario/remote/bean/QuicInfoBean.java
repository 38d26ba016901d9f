/*
 * Holds a QUIC server host, port and version, mapped by Gson from the JSON keys server_host,
 * server_port and version. isValid() requires a non-empty host and a non-null port but ignores
 * version.
 */
package com.galsario.remote.bean;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

public class QuicInfoBean {
    @SerializedName("server_host")
    @Keep
    public String host;
    @SerializedName("server_port")
    @Keep
    public Integer port;
    @SerializedName("version")
    @Keep
    public Integer version;

    public final boolean isValid() {
        return !TextUtils.isEmpty(host) && port != null;
    }

    @Override
    public String toString() {
        return "QuicInfoBean{" +
                "host='" + host + '\'' +
                ", port=" + port +
                ", version=" + version +
                '}';
    }
}
