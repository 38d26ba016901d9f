package com.galsario.braravik.json;

/**
 * The chat log of a support session.
 */
public class BraravikSSSessionChatJson {
}
