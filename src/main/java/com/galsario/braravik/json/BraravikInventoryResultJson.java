package com.galsario.braravik.json;

/**
 * Body of an inventory upload.
 */
public class BraravikInventoryResultJson {
}
