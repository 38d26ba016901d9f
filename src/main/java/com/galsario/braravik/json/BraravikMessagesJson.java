/*
 * This holds a messages list of strings, which is null when the key is absent.
 */
package com.galsario.braravik.json;

import java.util.List;

public class BraravikMessagesJson {
    private List<String> messages;

    public List<String> getMessages() {
        return messages;
    }
}
