package com.galsario.remote.service;

import com.galsario.braravik.json.BraravikCommandJson;

/**
 * Given to CloudService. BraravikReadyListener passes it to removeCommands whenever the command list
 * changes.
 */
public interface CommandHandler {
    boolean handleCommand(String address, boolean create);

    boolean showPopUp(BraravikCommandJson.BraravikCommandPopUp bean);

    boolean handleCommandJson(BraravikCommandJson json, String address);

    boolean isCommandEnabled(int mask);

    boolean isCommandAllowed(int cmd);

    boolean isCommandSupported(int mask);

    boolean isRunning();

    boolean isCloudActive();
}
