package com.galsario.remote.bean;

import java.util.Observable;

/**
 * The team features an older session screen offers (file transfer, chat, sound). Each setter
 * marks a change; notifyObservers then tells the control panel.
 */
public class FeatureBean extends Observable {
    private boolean fileTransferEnabled;
    private boolean chatEnabled;
    private boolean audioEnabled = true;

    public void setFileTransferEnabled(boolean enabled) {
        fileTransferEnabled = enabled;
        setChanged();
    }

    public void setChatEnabled(boolean enabled) {
        chatEnabled = enabled;
        setChanged();
    }

    public void setAudioEnabled(boolean enabled) {
        audioEnabled = enabled;
        setChanged();
    }

    /**
     * Whether the session may play the computer's sound.
     */
    public boolean isAudioAvailable() {
        return audioEnabled;
    }

    @Override
    public String toString() {
        return "FeatureBean{fileTransfer=" + fileTransferEnabled + ", chat=" + chatEnabled + ", audio=" + audioEnabled + "}";
    }
}
