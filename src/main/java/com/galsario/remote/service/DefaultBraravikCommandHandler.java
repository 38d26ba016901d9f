/*
 * A command handler whose final handleCommandJson sends each parsed command to one overridable
 * hook, checking the command's fields in a fixed order. Every hook here returns false, so
 * subclasses override the ones they support.
 */
package com.galsario.remote.service;

import com.galsario.braravik.json.BraravikCommandJson;

public class DefaultBraravikCommandHandler implements CommandHandler {

    @Override
    public boolean isRunning() {
        return false;
    }

    @Override
    public boolean isCloudActive() {
        return false;
    }

    @Override
    public boolean handleCommand(String token, boolean forceLogoff) {
        return false;
    }

    @Override
    public boolean isCommandSupported(int command) {
        return false;
    }

    @Override
    public boolean isCommandAllowed(int command) {
        return false;
    }

    @Override
    public boolean showPopUp(BraravikCommandJson.BraravikCommandPopUp popUp) {
        return false;
    }

    @Override
    public boolean isCommandEnabled(int preference) {
        return false;
    }

    /**
     * Only the first matching field counts. A command that asks for both log-off and log upload
     * calls handleCommand alone, and one with no recognised field returns false.
     */
    @Override
    public final boolean handleCommandJson(BraravikCommandJson cmd, String token) {
        // A null command and a forced disconnect both return true without calling any hook.
        if (cmd == null) {
            return true;
        }

        if (cmd.isForceDisconn()) {
            return true;
        }

        // The token is passed on with forceLogoff set to true.
        if (cmd.isForceLogOff()) {
            return handleCommand(token, true);
        }

        if (cmd.isUpdatePolicy()) {
            return isRunning();
        }

        if (cmd.isUploadLog()) {
            return isCloudActive();
        }

        // The integer fields are checked for null before unboxing; the unboxed value goes to the
        // hook.
        if (cmd.getUpdateInfraGen() != null) {
            return isCommandSupported(cmd.getUpdateInfraGen());
        }

        if (cmd.getUpdateNotification() != null) {
            return isCommandAllowed(cmd.getUpdateNotification());
        }

        if (cmd.getPopUp() != null) {
            return showPopUp(cmd.getPopUp());
        }

        if (cmd.getUpdatePreference() != null) {
            return isCommandEnabled(cmd.getUpdatePreference());
        }

        return false;
    }
}
