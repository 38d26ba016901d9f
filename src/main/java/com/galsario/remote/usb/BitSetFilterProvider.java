/*
 * Assembles a fresh UsbFilterConfig from feature bits 12 to 15 and, when present, stored settings.
 * Each set bit adds a device class, and some bits also add vendor/product pairs from
 * UsbDeviceWhitelist. Bit 15 adds a user whitelist taken from the serial string if one was given,
 * otherwise from setting 36.
 */
package com.galsario.remote.usb;

import app.selrimex.UsbFilterConfig;

import com.galsario.remote.RemotePreferences;
import com.galsario.remote.session.BitSetHelper;

import java.util.BitSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds a {@link UsbFilterConfig} from feature bits and settings
 */
public class BitSetFilterProvider implements FilterProvider {
    private final Logger log = LoggerFactory.getLogger("ST-USB");

    private final BitSet features;
    private final RemotePreferences settings;
    private final String serial;

    /**
     * Settings mode: serial is null, so bit 15 falls back to the whitelist in setting 36, and
     * setting 37 can add class 8.
     */
    public BitSetFilterProvider(BitSet features, RemotePreferences settings) {
        this.features = features;
        this.settings = settings;
        this.serial = null;
    }

    /**
     * Serial mode: settings is null, so class 8 from settings is never added and bit 15 uses the
     * given string.
     */
    public BitSetFilterProvider(BitSet features, String serial) {
        this.features = features;
        this.settings = null;
        this.serial = serial;
    }


    /**
     * Builds a new UsbFilterConfig on every call from the current contents of features and settings.
     */
    @Override
    public UsbFilterConfig get() {
        UsbFilterConfig filter = new UsbFilterConfig();
        if (settings != null && (Boolean) settings.get(37)) {
            filter.addClass(8);
        }

        // Bits not listed here are ignored, and unset bits read as false through getOrDefault. For
        // example, bits 12 and 13 set give classes 3 and 7 plus every PRIMARY_WHITELIST pair.
        final int[] keys = new int[]{
                12,
                13,
                14,
                15,
        };
        for (int key : keys) {
            final boolean flag = BitSetHelper.getOrDefault(features, key, false);
            if (!flag) {
                continue;
            }
            switch (key) {
                case 12: {
                    filter.addClass(3);
                    for (UsbDeviceWhitelist.VendorProductPair vidPidPair : UsbDeviceWhitelist.PRIMARY_WHITELIST) {
                        filter.addVidPidPair(vidPidPair.toDeviceFilter());
                    }
                    break;
                }
                case 13: {
                    filter.addClass(7);
                    break;
                }
                case 14: {
                    filter.addClass(11);
                    for (UsbDeviceWhitelist.VendorProductPair vidPidPair : UsbDeviceWhitelist.SECONDARY_WHITELIST) {
                        filter.addVidPidPair(vidPidPair.toDeviceFilter());
                    }
                    break;
                }
                case 15: {
                    // An explicit serial takes precedence over the stored whitelist; the two are
                    // never both applied.
                    if (null != serial) {
                        UsbDeviceWhitelist.addWhitelistTo(filter, serial);
                        break;
                    }
                    if (settings != null) {
                        String whitelist = (String) settings.get(36);
                        if (null != whitelist) {
                            UsbDeviceWhitelist.addWhitelistTo(filter, whitelist);
                        }
                    }

                    break;
                }
            }
        }

        return filter;
    }
}
