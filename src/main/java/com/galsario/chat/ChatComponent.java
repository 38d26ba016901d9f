/*
 * Exposes chat preferences and the chat history store; PreferenceChatFrag reaches it by casting
 * the application context.
 */
package com.galsario.chat;

import com.galsario.chat.preference.ChatPreferences;

import history.HistoryStore;

public interface ChatComponent {
    ChatPreferences getPreferences();

    HistoryStore getChatHistory();
}
