/*
 * Static helpers for the device's network state and address formats. They read the Wi-Fi MAC as
 * text or bytes, check connectivity, classify the active network, and convert IPv4 addresses
 * between dotted text and numbers. The MAC, IP-parsing and formatting helpers catch their own
 * exceptions and return a default, null, 0 or NULL instead of throwing.
 */
package com.galsario.remote.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.Locale;

public class NetworkHelper {
    public static final String ZERO_MAC_ADDRESS = "00:00:00:00:00:00";

    public static String getMacAddressOr(Context context, String default_str) {
        String mac_address = null;
        try {
            WifiManager wi_man = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wi_info = wi_man.getConnectionInfo();
            mac_address = wi_info.getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure, such as a missing WifiManager or connection info, is printed and falls back
        // to default_str, as does a null address.
        return (mac_address != null) ? mac_address : default_str;
    }

    /*
     * @return mac address (0x%02x:0x%02x:0x%02x:0x%02x:0x%02x:0x%02x)
     */
    public static byte[] getMacBytes(Context context) {
        byte[] mac_bytes = null;
        String mac_address = getMacAddressOr(context, null);
        if (null != mac_address) {
            try {
                // Colons are stripped so hexToBytes receives plain hex text. The method returns
                // null when there is no address or the conversion throws.
                String mac = mac_address.replaceAll("[:]", "");
                mac_bytes = ByteUtils.hexToBytes(mac);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mac_bytes;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            // Checks every network, not only the active one, and returns true as soon as any
            // reports connected.
            NetworkInfo[] allNetworkInfo = manager.getAllNetworkInfo();
            if (allNetworkInfo != null)
                for (NetworkInfo info : allNetworkInfo) {
                    if (info.isConnected())
                        return true;
                }
        }
        return false;
    }

    public static long ipToLong(String strIp) {
        long ipLong = 0;
        try {
            String[] arrStr = strIp.split("\\.");

            for (int i = arrStr.length - 1; i >= 0; i--) {
                ipLong = Integer.parseInt(arrStr[i]) + (ipLong << 8);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ipLong;
    }

    public static String intToIp(int ip) {
        // >> binds tighter than &, so each term is one byte, low byte first.
        return (ip >> 0 & 0xFF) + "." + (ip >> 8 & 0xFF) + "."
                + (ip >> 16 & 0xFF) + "." + (ip >> 24 & 0xFF);
    }

    public static String bytesToMacString(byte[] mac) {
        StringBuffer macAddress = new StringBuffer();
        try {
            for (byte b : mac) {
                // Formatter prints a negative byte as its unsigned value, so (byte)0xFF gives FF.
                macAddress.append(String.format(Locale.US, "%02X:", b));
            }
            // The trailing colon becomes a space that trim removes, so {0x0A, 0xFF} gives 0A:FF.
            // An empty or null array throws and yields NULL.
            macAddress.setCharAt(macAddress.length() - 1, ' ');
        } catch (Exception e) {
            macAddress.append("NULL");
        }
        return macAddress.toString().trim();
    }

    public static String getNetworkType(Context context) {
        /*
        - 0: no-network
        - 1: wired
        - 2: wireless
        - 3: 3G
         */
        int type = 0;
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
            // Types without a case stay 0, which reads the same as no network.
            switch (activeNetworkInfo.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_MOBILE_MMS:
                case ConnectivityManager.TYPE_MOBILE_SUPL:
                case ConnectivityManager.TYPE_MOBILE_DUN:
                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                case ConnectivityManager.TYPE_WIMAX:
                    type = 3;
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    type = 2;
                    break;
                case ConnectivityManager.TYPE_ETHERNET:
                    type = 1;
                    break;
            }
        }
        return String.valueOf(type);
    }
}
