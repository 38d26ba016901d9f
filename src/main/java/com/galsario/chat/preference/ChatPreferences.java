package com.galsario.chat.preference;

/**
 * RUN_BACKGROUND_KEY matches the key PreferenceChatFrag looks up for the background list.
 */
public interface ChatPreferences {
    String RUN_BACKGROUND_KEY = "SP_KEY_RUN_BACKGROUND_CHAT";

    /**
     * Stores the background running mode.
     *
     * @param value background running mode
     */
    void setChatRunBackground(String value);

    /**
     * Get user's setting for background running mode
     *
     * @return background running mode
     */
    String getChatRunBackground();

}
