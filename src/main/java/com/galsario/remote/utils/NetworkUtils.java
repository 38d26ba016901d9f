/*
 * Static helpers that read the device's network state through ConnectivityManager and WifiManager
 * and convert IP and MAC addresses between text, bytes and numbers. getNetworkType maps the active
 * network to a code string ("0" none or other, "1" ethernet, "2" wifi, "3" mobile), and isWifiWeak
 * combines that code with getWifiRssi to flag a weak wifi signal. getIpAddresses walks every
 * network interface through addAddresses. No state is shared except the logger, and several
 * methods log or swallow failures and return defaults such as "0", 0, false or an empty list.
 */
package com.galsario.remote.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.TransportInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresPermission;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkUtils {
    public static final  String DEFAULT_MAC_ADDRESS = "02:00:00:00:00:00";
    private static final Logger logger              = LoggerFactory.getLogger("ST-Main");

    /**
     * Appends ni's addresses to collections, skipping loopback, link-local (such as 169.254.x.x or
     * fe80::) and wildcard addresses; a null interface adds nothing.
     */
    private static void addAddresses(final List<InetAddress> collections, final NetworkInterface ni) throws SocketException {
        if (ni == null) return;
        final Enumeration<InetAddress> addresses = ni.getInetAddresses();
        while (addresses.hasMoreElements()) {
            final InetAddress address = addresses.nextElement();
            if (address.isLoopbackAddress() || address.isLinkLocalAddress() || address.isAnyLocalAddress())
                continue;

            collections.add(address);
        }
    }

    @NonNull
    public static List<InetAddress> getIpAddresses() {
        return collectIpAddresses();
    }

    @NonNull
    private static List<InetAddress> collectIpAddresses() {
        final ArrayList<InetAddress> collections = new ArrayList<>();
        try {
            final Enumeration<NetworkInterface> allInterfaces = NetworkInterface.getNetworkInterfaces();
            while (allInterfaces.hasMoreElements()) {
                // A SocketException on one interface skips only that interface; any other
                // exception ends the walk and keeps the addresses collected so far.
                try {
                    addAddresses(collections, allInterfaces.nextElement());
                } catch (SocketException ignored) {
                }
            }
        } catch (Exception ignored) {
        }
        return collections;
    }


    //zero for default
    public static String getNetworkType(Context c) {
        // A null context is logged and reported as "0", the same code used for no network.
        if (c == null) {
            logger.error("context is null");
            return "0";
        }
        ConnectivityManager manager =
                (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = manager.getActiveNetworkInfo();
        if (netInfo != null) {
            // Ethernet gives "1", wifi "2", and every mobile subtype plus WiMAX gives "3";
            // bluetooth, dummy and unlisted types fall to "0", as does a missing active network.
            switch (netInfo.getType()) {
                case ConnectivityManager.TYPE_BLUETOOTH:
                    return "0";
                case ConnectivityManager.TYPE_DUMMY:
                    return "0";
                case ConnectivityManager.TYPE_ETHERNET:
                    return "1";
                case ConnectivityManager.TYPE_MOBILE:
                    return "3";
                case ConnectivityManager.TYPE_MOBILE_DUN:
                    return "3";
                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                    return "3";
                case ConnectivityManager.TYPE_MOBILE_MMS:
                    return "3";
                case ConnectivityManager.TYPE_MOBILE_SUPL:
                    return "3";
                case ConnectivityManager.TYPE_WIFI:
                    return "2";
                case ConnectivityManager.TYPE_WIMAX:
                    return "3";
                default:
                    return "0";
            }
        }
        return "0";
    }


    /**
     * Returns mac unchanged; the context is not read.
     */
    public static String filterMacAddress(Context c, String mac) {
        return mac;
    }

    /**
     * From Android 10 (Q) the WifiInfo comes first from the active network's transport info. When
     * that yields nothing, because the network is not wifi, has no capabilities, or threw (the
     * exception is logged), it falls back to WifiManager.getConnectionInfo(). The method returns 0
     * when neither source gives a WifiInfo.
     */
    public static int getWifiRssi(@NonNull Context c) {
        WifiManager wifiManager =
                (WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ConnectivityManager conn = c.getSystemService(ConnectivityManager.class);
            try {
                NetworkCapabilities networkCapabilities = conn.getNetworkCapabilities(conn.getActiveNetwork());
                if (null != networkCapabilities) {
                    TransportInfo info = networkCapabilities.getTransportInfo();
                    if (info instanceof WifiInfo) {
                        wifiInfo = (WifiInfo) info;
                    }
                }
            } catch (Exception e) {
                logger.warn("getNetworkCapabilities exception: \n", e);
            }
        }

        if (null == wifiInfo) {
            wifiInfo = wifiManager.getConnectionInfo();
        }

        if (null != wifiInfo) {
            return wifiInfo.getRssi();
        } else {
            return 0;
        }
    }


    /**
     * Parse a MAC address separated by ':' or ' ' into bytes
     *
     * @param mac the MAC address text
     * @return the address bytes
     * @throws Exception if the text is not valid hex
     */
    public static byte[] parseMacAddress(String mac) throws Exception {
        // Splitting on ':' or ' ' and joining the pieces strips the separators, so "0A:1b 2C"
        // becomes "0A1b2C" before hex decoding. Text with no separators passes through whole.
        String[] mMacAddress = mac.split(":| ");
        if (mMacAddress != null && mMacAddress.length > 0) {
            for (int idx = 0; idx < mMacAddress.length; idx++) {
                if (idx == 0) {
                    mac = mMacAddress[idx];
                } else {
                    mac = mac + mMacAddress[idx];
                }
            }
        }

        return ByteUtils.hexToBytes(mac);
    }

    /**
     * Format MAC address bytes as colon separated hex
     *
     * @param mac the address bytes
     * @return the formatted address, or "NULL" on failure
     */
    public static String formatMacAddress(byte[] mac) {
        StringBuffer sb = new StringBuffer();
        try {
            for (byte mmc : mac) {
                sb.append(String.format(Locale.US, "%02X:", mmc));
            }

            // The trailing ':' becomes a space that trim() removes, so {0x0A, (byte) 0xFF} gives
            // "0A:FF". An empty array makes setCharAt(-1) throw, and a null array throws while
            // iterating; both yield "NULL".
            sb.setCharAt(sb.length() - 1, ' ');
        } catch (Exception e) {
            sb.append("NULL");
        }
        return sb.toString().trim();
    }

    public static String intToIpAddress(int i) {
        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }

    public static long ipAddressToLong(String address) {
        long ips = 0;
        try {
            String[] ipSegments = address.split("\\.");
            for (int i = ipSegments.length - 1; i >= 0; i--) {
                ips = (ips << 8) + Integer.parseInt(ipSegments[i]);
            }
        } catch (Exception e) {
            logger.warn("Exception:\n", e);
        }
        return ips;
    }


    @RequiresPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)
    public static boolean isNetworkAvailable(Context context) {

        if (context == null) {
            logger.error("isNetworkAvailable context is null");
            return false;
        }
        ConnectivityManager connectivity =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivity != null) {
            // From Android 6.0 (M), any active network counts as available. Older versions scan
            // every NetworkInfo entry for a connected one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return connectivity.getActiveNetwork() != null;
            }
            NetworkInfo[] netinfo = connectivity.getAllNetworkInfo();

            for (NetworkInfo nf : netinfo) {
                if (nf.isConnected()) {
                    return true;
                }
            }
        } else {
            logger.warn("Can't get ConnectivityManager service");
        }
        return false;
    }

    /**
     * Whether the active network is wifi with a signal weaker than -79 dBm.
     *
     * @param context the context
     * @return true if the wifi signal is weak
     */
    public static boolean isWifiWeak(@NonNull Context context) {
        String type = getNetworkType(context);
        boolean ret = false;
        // RSSI is read only when the type code is "2" (wifi). A reading of -80 counts as weak,
        // while -79, any stronger value, or the 0 returned when no WifiInfo is found does not.
        if ("2".equals(type)) {
            int dbm = getWifiRssi(context);
            logger.trace("wifi db:{}", dbm);
            if (dbm < -79)
                ret = true;
        }
        return ret;
    }
}
