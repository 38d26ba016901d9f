package com.galsario.remote.usb;

import app.selrimex.SelriMex;

/**
 * Source of a SelriMex. Implementations decide how it is built.
 */
public interface FilterProvider {
    SelriMex get();
}
