package com.galsario.braravik.json;

/**
 * The notes of a support session.
 */
public class BraravikSSSessionNoteJson {
}
