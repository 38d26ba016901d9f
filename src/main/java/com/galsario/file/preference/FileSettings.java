package com.galsario.file.preference;

import android.content.Context;

public interface FileSettings {
    String SAME_NAME_FILE_RULE_KEY         = "SP_KEY_SAME_NAME_FILE_RULE";
    /**
     * The file transfer session timeout when running in background.
     */
    String RUN_BACKGROUND_FILE_KEY         = "SP_KEY_RUN_BACKGROUND_FILE";

    /**
     * Returned as a string so it can be set directly as the list preference value.
     */
    String getBackgroundTimeout();

    int getSameNameRule(Context context);
}
