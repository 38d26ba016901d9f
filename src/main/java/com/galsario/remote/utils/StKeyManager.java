/*
 * Holds the shared key length and the logger the key factories use.
 */
package com.galsario.remote.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StKeyManager {

    public static final int KEY_LENGTH = 20;
    static final Logger LOG = LoggerFactory.getLogger("ST-Main");
}
