/*
 * Keeps one process-wide OsInfo that supplies device and client details to other code, such as the
 * SDK level PurchaseApi sends. The field starts null and nothing here fills it, so setOsInfo must
 * run before any getOsInfo call, or that call throws IllegalStateException. DefaultOsInfo reads
 * the OS version, SDK level and uptime from Android's Build and SystemClock, and returns fixed MAC
 * and client-version strings.
 */
package com.galsario.braravik;

import android.os.Build;
import android.os.SystemClock;

import app.util.UrlUtils;

public class OsInfoHolder {
    public static class DefaultOsInfo implements OsInfo {
        @Override
        public String getMacAddress(){
            return "02:00:00:00:00:00";
        }

        @Override
        public String getOsVersion() {
            return Build.VERSION.RELEASE;
        }

        @Override
        public String getClientVersion() {
            return "1.0.0.0";
        }

        @Override
        public int getSdkVersion() {
            return Build.VERSION.SDK_INT;
        }

        @Override
        public long getUptimeMillis() {
            return SystemClock.uptimeMillis();
        }
    }

    private OsInfo osInfo;

    public OsInfo getOsInfo(){
        if(osInfo == null) {
            throw new IllegalStateException("Os is null");
        }
        return osInfo;
    }

    public void setOsInfo(OsInfo os) {
        if(os == null)
            throw new IllegalArgumentException("Os is null");
        // The version is checked with UrlUtils.isIpAddress, and the error message asks for the
        // x.x.x.x form, like DefaultOsInfo's 1.0.0.0. A rejected OsInfo leaves the previous one in
        // place.
        if (!UrlUtils.isIpAddress(os.getClientVersion()))
            throw new IllegalArgumentException("client version<"+os.getClientVersion()+"> mast format to x.x.x.x");
        osInfo = os;
    }

    /**
     * Created eagerly; the private constructor keeps this the only instance.
     */
    private static OsInfoHolder instance = new OsInfoHolder();
    public static OsInfoHolder getInstance() {
        return instance;
    }

    private OsInfoHolder(){

    }

    public interface OsInfo {
        String getMacAddress();
        String getOsVersion();
        String getClientVersion();
        int getSdkVersion();
        long getUptimeMillis();
    }
}
