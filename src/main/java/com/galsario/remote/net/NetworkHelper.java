/*
 * Static network helpers for Android: finding a hardware address for an interface that has a
 * site-local address, checking connectivity, converting dotted IPv4 strings to and from numbers,
 * and mapping the active network type to a code string. The methods share no state, and the
 * connectivity methods need a Context to reach the ConnectivityManager.
 */
package com.galsario.remote.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.galsario.remote.utils.SystemInfo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class NetworkHelper {
	private static final String TAG = "IRISMain";
	private static final boolean DEBUG = false;

	/**
	 * Walks interfaces in system order and returns the hardware address of the first one that has
	 * a site-local, non-loopback, non-link-local address and whose address can be formatted; if
	 * none qualifies, the value left from the last interface visited is returned, which may be
	 * null.
	 */
	public static byte [] getFirstMac() {
		byte HWaddr[] = null;
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                HWaddr = intf.getHardwareAddress();
                String strHWaddr = null;
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (inetAddress.isLinkLocalAddress() || inetAddress.isLoopbackAddress() || !inetAddress.isSiteLocalAddress()) {
                        continue;
                    }
                    else {
                        HWaddr = intf.getHardwareAddress();
                        StringBuffer HWaddrBuf = new StringBuffer();
                        try {
                            // A null hardware address makes this loop throw; the catch leaves
                            // strHWaddr null, so that interface does not count as a match.
                            for (byte b : HWaddr) {
                                HWaddrBuf.append(String.format("%02X:", b));
                            }
                            // Replaces the trailing colon, so bytes 0A, 1B, 2C give "0A:1B:2C"
                            // after trimming.
                            HWaddrBuf.setCharAt(HWaddrBuf.length() - 1, ' ');
                            strHWaddr = HWaddrBuf.toString().trim();
                        }
                        catch(Exception ex) {
                            Log.e(TAG, "NetworkHelper::getFirstMac ex:"+ex.toString());
                        }
                        break;
                    }
                }
                if (HWaddr != null && strHWaddr != null) {
                    return HWaddr;
                }
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        return HWaddr;
	}

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (NetworkInfo networkInfo : info) {
                    if (networkInfo.isConnected()) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public static long ipToInt(String addr) {
        long i = 0;
        try {
            String[] addrArray = addr.split("\\.");

            for (int n = 0; n < addrArray.length; n++) {
                i += (Integer.parseInt(addrArray[n]) % 256 * Math.pow(256, n));
            }
            return i;
        }
        catch(Exception e) {
            Log.e(TAG, "NetworkHelper::ipToInt addr:"+addr+" exception:"+e.getMessage());
            return 0;
        }
    }
    public static String intToIp(int i) {
        return ( i >> 24 & 0xFF) + "." + ((i >> 16 ) & 0xFF) + "." + ((i >> 8 ) & 0xFF) + "." + (i & 0xFF ) ;
    }
	
	/**
	 * Returns "3" for mobile, "2" for Wi-Fi, and "0" when there is no active network or it is of
	 * another type.
	 */
	public static String checkNetworkType (Context context) {
		String NICType = "0";
		ConnectivityManager conMan = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conMan.getActiveNetworkInfo();
		if (info != null) {
			switch (info.getType()) {
			case ConnectivityManager.TYPE_MOBILE:
				NICType = "3";
				break;
			case ConnectivityManager.TYPE_WIFI:
				NICType = "2";
				break;
			}
		}
		return NICType;
	}	
}
