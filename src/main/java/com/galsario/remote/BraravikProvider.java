package com.galsario.remote;

import com.galsario.braravik.BraravikClient;

/**
 * Hands callers a BraravikClient without tying them to where it is created.
 */
public interface BraravikProvider {
    BraravikClient get();
}
