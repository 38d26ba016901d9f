/*
 * Supplies the string key MessageReceiver uses to pick each message's handler.
 */
package com.galsario.remote.session.receiver;

public interface KeyedMessage {
    String getKey();
}
