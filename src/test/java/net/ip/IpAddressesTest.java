package net.ip;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IpAddressesTest {
    @Test
    public void tellsIpv4FromIpv6AndFromHostNames() {
        assertTrue(IpAddresses.isIpv4Address("192.168.1.20"));
        assertFalse(IpAddresses.isIpv4Address("::1"));
        assertTrue(IpAddresses.isIpv6Address("fe80::1"));
        assertFalse(IpAddresses.isIpAddress("example.com"));
        assertFalse(IpAddresses.isIpAddress("256.1.1.1"));
    }
}
