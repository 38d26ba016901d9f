package com.galsario.remote.usb;

import app.selrimex.UsbFilterConfig;

/**
 * Source of a UsbFilterConfig. Implementations decide how it is built.
 */
public interface FilterProvider {
    UsbFilterConfig get();
}
