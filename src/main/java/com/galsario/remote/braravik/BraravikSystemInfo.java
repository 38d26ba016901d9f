/*
 * Supplies device and app details to the OsInfo interface. It takes the MAC address and client
 * version from a Builder when they are given, and otherwise reads them through the Context. The
 * constructor rejects a builder that has no context while either value is missing, because each
 * fallback needs the context. As a result, the no-argument Builder only builds when both values
 * are set.
 */
package com.galsario.remote.braravik;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.galsario.braravik.OsInfoHolder;
import com.galsario.remote.utils.NetworkUtils;
import com.galsario.remote.utils.SystemInfo;

import java.util.Locale;

public class BraravikSystemInfo implements OsInfoHolder.OsInfo {
    private final Context context;
    private final String macAddress;
    private final String version;

    @Override
    public String getMacAddress() {
        String r;
        if (macAddress != null) {
            r = macAddress;
        } else {
            // Without an explicit address, the lookup goes through NetworkUtils with this fixed
            // argument and needs the context.
            r = NetworkUtils.filterMacAddress(context, "02:00:00:00:00:00");
        }

        if (!TextUtils.isEmpty(r)) {
            // Normalizes to lowercase without separators; for example, A1:B2:C3 becomes a1b2c3.
            // Locale.US keeps the case mapping independent of the device language. Null or empty
            // results are returned unchanged.
            r = r.toLowerCase(Locale.US).replaceAll(":", "");
        }

        return r;

    }

    @Override
    public String getOsVersion() {
        return SystemInfo.getOsVersion();
    }

    @Override
    public String getClientVersion() {
        if (version != null) {
            return version;
        } else {
            // Falls back to the installed app's version name, read through the application
            // context.
            return SystemInfo.getAppVersionName(context.getApplicationContext());
        }
    }

    @Override
    public int getSdkVersion() {
        return SystemInfo.getSdkVersion();
    }

    @Override
    public long getUptimeMillis() {
        return SystemClock.uptimeMillis();
    }

    public static class Builder {
        private Context context;
        private String macAddress;
        private String version;

        public Builder() {
        }

        public Builder(@Nullable Context ctx) {
            this.context = ctx;
        }

        public OsInfoHolder.OsInfo build() {
            return new BraravikSystemInfo(this);
        }

        public Builder setMacAddress(String macAddress) {
            this.macAddress = macAddress;
            return this;
        }

        public Builder setVersion(String version) {
            this.version = version;
            return this;
        }
    }

    private BraravikSystemInfo(Builder builder) {
        if (builder == null) {
            throw new IllegalArgumentException("Os builder should not null");
        }

        this.context = builder.context;
        this.macAddress = builder.macAddress;
        this.version = builder.version;

        if (context == null && macAddress == null) {
            throw new IllegalArgumentException("Context or macAddress should not null");
        }

        if (context == null && version == null) {
            throw new IllegalArgumentException("Context or version should not null");
        }
    }

}
