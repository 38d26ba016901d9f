/*
 * Classifies strings as IPv4, IPv6 or any IP address literal using Guava's InetAddresses parser.
 * Any exception the parser throws, including for null or malformed input, becomes false.
 */
package net.ip;

import com.google.common.net.InetAddresses;

import java.net.Inet4Address;
import java.net.Inet6Address;

public class IpAddresses {

    public static boolean isIpv4Address(String s) {
        try {
            // forString throws for text that is not an address literal, and the catch below turns
            // that into false.
            return InetAddresses.forString(s) instanceof Inet4Address;
        } catch (Exception ignore) {
        }

        return false;
    }

    public static boolean isIpv6Address(String s) {
        try {
            return InetAddresses.forString(s) instanceof Inet6Address;
        } catch (Exception ignore) {
        }

        return false;
    }

    public static boolean isIpAddress(String s) {
        try {
            // isInetAddress already returns false for malformed text; the catch covers any other
            // exception it might raise.
            return InetAddresses.isInetAddress(s);
        } catch (Exception ignore) {
        }

        return false;
    }
}
